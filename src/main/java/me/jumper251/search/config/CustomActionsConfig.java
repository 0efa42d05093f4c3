/*
 * Keeps named command lists under actions in custom_actions.yml, which ConfigManager.getAction
 * consults when a module's action is not a built-in name. loadActions writes one example list only
 * when the file is missing. isAvailable and getActions read the configuration loaded at class
 * initialization.
 */
package me.jumper251.search.config;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import me.jumper251.search.SEARCH;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CustomActionsConfig {

    public static File file = new File(SEARCH.getInstance().getDataFolder(), "custom_actions.yml");
    public static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

    public static void loadActions() {

        if (!file.exists()) {

            List<String> exampleActions = Arrays.asList("kick {name}", "warn {name} Illegal client modifications &e[{id}]");
            cfg.set("actions.example", exampleActions);

            try {
                cfg.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isAvailable(String action) {
        return cfg.contains("actions." + action);
    }

    public static List<String> getActions(String action) {
        // A name with no list gives an empty list.
        return cfg.getStringList("actions." + action);
    }

}
