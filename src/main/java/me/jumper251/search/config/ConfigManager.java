/*
 * Loads the plugin's settings from two YAML files in the plugin data folder and holds them:
 * connection values in mysql.yml and everything else in config.yml. loadConfigs writes defaults
 * for any file that does not exist yet and fills in module sections through DataLoader. It then
 * calls loadData, which copies the general values into public static fields that other classes
 * read directly. The two FileConfiguration objects are shared static state that DataLoader and the
 * per-module getters also use, so loadConfigs must run before any of them. reloadConfigs rereads
 * both files into the same objects and refreshes the fields.
 */
package me.jumper251.search.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.database.DatabaseRegistry;
import me.jumper251.search.database.SQLDatabase;
import me.jumper251.search.player.ViolationAction;
import me.jumper251.search.utils.LogUtils;
import me.jumper251.search.utils.StringUtils;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    /**
     * These are set when the class is first touched, so SEARCH.instance must already exist;
     * loadConfiguration gives an empty configuration for a missing file, and the defaults below
     * then fill it.
     */
    public static File sqlFile = new File(SEARCH.instance.getDataFolder(), "mysql.yml");
    public static FileConfiguration sqlCfg = YamlConfiguration.loadConfiguration(sqlFile);

    public static File configFile = new File(SEARCH.instance.getDataFolder(), "config.yml");
    public static FileConfiguration configCfg = YamlConfiguration.loadConfiguration(configFile);

    /**
     * These are plain copies of config values that only loadData refreshes; the MYSQL_ fields stay
     * null unless log_violations is on.
     */
    public static String MYSQL_HOST, MYSQL_USERNAME, MYSQL_DATABASE, MYSQL_PASSWORD;
    public static int CANCEL_POINTS, BAN_INTERVAL, INVALIDATE_STRIKES, INVALIDATE_FLAGGS;
    public static boolean LOG_VIOLATIONS, BAN_WAVE, BAN_WAVE_BROADCAST, UPDATE_NOTIFY, CREATE_REPLAY;

    public static int BUNGEE_PORT, PORT;
    public static String BUNGEE_HOST;
    public static String KEY = null;
    public static boolean BUNGEE, BROADCAST_MESSAGE, EXECUTE_COMMAND, SYNCHRONIZE_DATA;

    public static void loadConfigs() {

        // Defaults are written only when mysql.yml is missing, and an existing file is never
        // altered even if it lacks keys.
        if (!sqlFile.exists()) {
            LogUtils.log("Creating Config files...");

            sqlCfg.set("host", "localhost");
            sqlCfg.set("username", "username");
            sqlCfg.set("database", "database");
            sqlCfg.set("password", "password");

            try {
                sqlCfg.save(sqlFile);
            } catch (IOException e) {

                // A failed save is only printed, and loading goes on with the in-memory defaults.
                e.printStackTrace();
            }
        }

        CustomActionsConfig.loadActions();
        if (!configFile.exists()) {

            configCfg.set("general.cancel_points", 40);
            configCfg.set("general.log_violations", false);
            configCfg.set("general.kick_message", "Illegal client modifications &e[{id}]");
            configCfg.set("general.kick_notify", "&6{name} &7has been kicked for &cillegal client modifications.");
            configCfg.set("general.ban_command", "ban {name} Illegal client modifications &e[{id}]");
            configCfg.set("general.invalidate_strikes_min", 200);
            configCfg.set("general.invalidate_flaggs_hours", 12);
            configCfg.set("general.create_replay", false);
            configCfg.set("general.update_notifications", true);

            configCfg.set("general.ban_wave.enabled", false);
            configCfg.set("general.ban_wave.interval", 30);
            configCfg.set("general.ban_wave.broadcast", false);
            configCfg.set("general.ban_wave.message", "&6{amount} &7players have been banned for &cillegal client modifications.");

            configCfg.set("general.bungee.enabled", false);
            configCfg.set("general.bungee.bungee_host", "localhost");
            configCfg.set("general.bungee.bungee_port", 5342);
            // A key is generated only when the file is first created; later runs read the stored
            // one, so it stays the same across restarts.
            configCfg.set("general.bungee.key", StringUtils.getRandomString(16));
            configCfg.set("general.bungee.broadcast_message", false);
            configCfg.set("general.bungee.execute_command", true);
            configCfg.set("general.bungee.synchronize_data", true);

            // DataLoader only changes configCfg in memory, so every module section must be added
            // before the single save below.
            for (ModuleType type : ModuleType.values()) {

                DataLoader.loadSettingsFor(type);

            }

            try {
                configCfg.save(configFile);
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else {
            // For an existing file, only modules without an enabled key are added, which leaves
            // user edits to known modules untouched.
            checkForNewModules();
        }
        loadData();
    }


    public static void loadData() {
        // Missing keys read as 0 or false, so a deleted entry turns a flag off instead of failing.
        CANCEL_POINTS = configCfg.getInt("general.cancel_points");
        LOG_VIOLATIONS = configCfg.getBoolean("general.log_violations");
        BAN_WAVE = configCfg.getBoolean("general.ban_wave.enabled");
        BAN_INTERVAL = configCfg.getInt("general.ban_wave.interval");
        BAN_WAVE_BROADCAST = configCfg.getBoolean("general.ban_wave.broadcast");
        INVALIDATE_STRIKES = configCfg.getInt("general.invalidate_strikes_min");
        INVALIDATE_FLAGGS = configCfg.getInt("general.invalidate_flaggs_hours");
        UPDATE_NOTIFY = configCfg.getBoolean("general.update_notifications");
        CREATE_REPLAY = configCfg.getBoolean("general.create_replay");

        BUNGEE = configCfg.getBoolean("general.bungee.enabled");
        BUNGEE_HOST = configCfg.getString("general.bungee.bungee_host");
        BUNGEE_PORT = configCfg.getInt("general.bungee.bungee_port");
        KEY = configCfg.getString("general.bungee.key");
        BROADCAST_MESSAGE = configCfg.getBoolean("general.bungee.broadcast_message");
        EXECUTE_COMMAND = configCfg.getBoolean("general.bungee.execute_command");
        SYNCHRONIZE_DATA = configCfg.getBoolean("general.bungee.synchronize_data");

        // The database is set up only while logging is on; each call that finds it on, including
        // every reload, builds and registers a new SQLDatabase and creates the log table through
        // its service.
        if (LOG_VIOLATIONS) {

            MYSQL_HOST = sqlCfg.getString("host");
            MYSQL_USERNAME = sqlCfg.getString("username");
            MYSQL_DATABASE = sqlCfg.getString("database");
            MYSQL_PASSWORD = sqlCfg.getString("password");

            SQLDatabase database = new SQLDatabase(MYSQL_HOST, MYSQL_DATABASE, MYSQL_USERNAME, MYSQL_PASSWORD);
            DatabaseRegistry.registerDatabase(database);
            database.getService().createLogTable();
        }

    }


    public static boolean isEnabled(String module) {
        // A module with no enabled key reads as false and counts as off.
        return configCfg.getBoolean("modules." + module + ".enabled");
    }

    public static boolean doesExemptLog(String module) {
        return configCfg.getBoolean("modules." + module + ".exempt_log");
    }

    /**
     * Matches the configured name against the built-in actions without regard to case, then
     * against named lists in custom_actions.yml, and falls back to NONE, also for a module with no
     * action key.
     */
    public static ViolationAction getAction(String module) {
        String action = configCfg.getString("modules." + module + ".action", "NONE");

        // For example, "ban" is uppercased to "BAN" and returns BAN. Checking names first keeps
        // unknown values away from valueOf, which would throw IllegalArgumentException.
        for (ViolationAction va : ViolationAction.values()) {
            if (va.name().equals(action.toUpperCase())) {
                return ViolationAction.valueOf(action.toUpperCase());
            }
        }

        // This lookup uses the name exactly as written, without uppercasing, under actions in
        // custom_actions.yml.
        if (CustomActionsConfig.isAvailable(action)) {
            // The list is set on the single CUSTOM constant, so that constant carries the list
            // from the most recent custom lookup.
            ViolationAction cAction = ViolationAction.CUSTOM;
            cAction.setAction(CustomActionsConfig.getActions(action));
            return cAction;
        }

        return ViolationAction.NONE;
    }

    public static int getNeededStrikes(String module) {
        return configCfg.getInt("modules." + module + ".strikes");
    }

    public static int getValueInt(ModuleType type, String key) {
        // For a type whose getName gives X, key check_wait reads modules.X.settings.check_wait,
        // the layout DataLoader writes.
        return configCfg.getInt("modules." + type.getName() + ".settings." + key);
    }

    public static boolean getValueBoolean(ModuleType type, String key) {
        return configCfg.getBoolean("modules." + type.getName() + ".settings." + key);
    }

    public static double getValueDouble(ModuleType type, String key) {
        return configCfg.getDouble("modules." + type.getName() + ".settings." + key);
    }

    public static MessageBuilder getMessage(String path) {
        // The path is the full YAML path; a missing entry gives a null template, and
        // MessageBuilder.build then returns null.
        return new MessageBuilder(configCfg.getString(path));
    }

    public static void reloadConfigs() {

        // Each file is loaded on its own, so a broken mysql.yml does not stop config.yml. Errors
        // are only printed and loadData runs anyway, and missing files or new modules are not
        // recreated here.
        try {
            sqlCfg.load(sqlFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        try {
            configCfg.load(configFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        loadData();
    }

    public static void checkForNewModules() {

        for (ModuleType type : ModuleType.values()) {
            if (!configCfg.contains("modules." + type.getName() + ".enabled")) {
                DataLoader.loadSettingsFor(type);
            }

            try {
                // The save sits inside the loop, so the file is written once per module type even
                // when nothing was added.
                configCfg.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


}
