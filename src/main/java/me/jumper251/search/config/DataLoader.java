/*
 * Writes the default section for one module type into the shared config.yml configuration;
 * ConfigManager calls it for every type when the file is created and later for types lacking an
 * enabled key. Every type gets enabled, strikes and action, and the chained type checks then add a
 * message template and settings for particular types. Nothing is saved or reread here: the caller
 * must save configCfg, and ConfigManager.loadData or the getters see the changes only through that
 * shared object.
 */
package me.jumper251.search.config;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.ViolationAction;
import me.jumper251.search.utils.LogUtils;
import me.jumper251.search.utils.VersionUtil;

public class DataLoader {

    public static void loadSettingsFor(ModuleType type) {
        // Every key is set unconditionally, so calling this for a module that already has a
        // section overwrites its values with defaults.
        ConfigManager.configCfg.set("modules." + type.getName() + ".enabled", true);
        ConfigManager.configCfg.set("modules." + type.getName() + ".strikes", type.getDefaultStrikes());
        // The action is stored as text and read back by ConfigManager.getAction, which uppercases
        // it and compares it with the constant names.
        ConfigManager.configCfg.set("modules." + type.getName() + ".action", ViolationAction.NONE.toString());

        // This runs after the NONE default, so GLOBAL ends with BAN; it is the only type whose
        // default action is not NONE.
        if (type == ModuleType.GLOBAL) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".action", ViolationAction.BAN.toString());
        }

        if (type == ModuleType.FLY_NCP) {
            // Templates use & color codes and brace placeholders. MessageBuilder fills name, ping,
            // vl, strikes, module, tps and version itself, while others such as kills, max_kills,
            // type, leftclicks or rightclicks must be set by the code that sends the message.
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Suspicious movement: &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.WATERWALK) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Waterwalk: &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.BADPACKETS) {
            // BADPACKETS is the only type given exempt_log; for any other type
            // ConfigManager.doesExemptLog finds no key and returns false.
            ConfigManager.configCfg.set("modules." + type.getName() + ".exempt_log", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "BadPackets (or lagging): &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
            // Settings sit under settings so the ConfigManager getValue methods can read them by
            // key; for example, getValueInt(BADPACKETS, "packet_threshold") returns 32 from this
            // default.
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.packet_threshold", 32);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.packet_flagged_threshold", 26);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.packet_strike_threshold", 70);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.max_movepacket_diff", 2);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.max_keepalive_diff", 5);
        }

        if (type == ModuleType.GLIDE) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Glide: &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.KILLAURA) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Killaura: &6{name} &7Result: &6{kills}&7/&6{max_kills} &7Ping/TPS&8({ping}&8/{tps}&8)");
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_wait", 10);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.needed_hits", 2);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.max_bots", 16);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.kill_threshold", 3);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.kill_max_threshold", 8);
        }

        if (type == ModuleType.FRONT_ENTITY) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "FrontEntity: &6{name} &7VL: {vl} &7Ping/TPS&8({ping}&8/{tps}&8)");
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_wait", 10);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.needed_hits", 2);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.max_bots", 3);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.hit_threshold", 2);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.only_players", false);
        }

        // ITEM_CHECK, like GLOBAL, gets no message key here.
        if (type == ModuleType.ITEM_CHECK) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_nbt", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_enchantments", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_potions", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.only_creative", false);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.clear_inventory", true);
        }

        if (type == ModuleType.AUTOCLICKER) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Autoclicker: &6{name} &7Clicks/s &6{leftclicks}&7&&6{rightclicks} &7Ping/TPS&8({ping}&8/{tps}&8)");
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.click_threshold", 18);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.click_flagged_threshold", 8);
        }

        if (type == ModuleType.PACKET_CHECK) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "&6{name} &7might be using WorldDownloader.");
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.send_health", false);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.disable_wdl", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.disable_labymod", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.alter_playerinfo", true);
        }

        if (type == ModuleType.REACH) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Combat Reach: &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
            // This is the only default stored as a double, so it is read through getValueDouble.
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.max_distance", 3.8);
        }

        if (type == ModuleType.IMPROBABLE_NCP) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Improbable action: &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.NUKER_NCP) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Speed interaction (Nuker): &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.FIGHT_SPEED_NCP) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Combat Speed: &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.ATTACKFREQUENCY_NCP) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Attackfrequency (MultiAura): &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.FLYINGFREQUENCY_NCP) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Flyingfrequency: &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.PINGSPOOF) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Suspicious Ping (PingSpoof): &6{name} &7Ping/TPS&8({ping}&8/{tps}&8)");
        }

        if (type == ModuleType.MULTIPLE_ACTIONS) {
            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Multiple Action: &6{name} &8[&7Type={type}&8] &7Ping/TPS&8({ping}&8/{tps}&8)");

            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_eathit", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_eatdig", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_dighit", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_digplace", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_invalidbreak", true);
        }

        if (type == ModuleType.INVENTORY_ACTION) {
            // When isCompatible(V1_12) returns true, enabled is turned back to false after the
            // default true above. The message and settings are still written, so the module can be
            // switched on by hand later.
            if (VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_12)) {
                ConfigManager.configCfg.set("modules." + type.getName() + ".enabled", false);

                LogUtils.log("disabling " + type.getName() + " check due to incompatible version.");
            }

            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Inventory Action: &6{name} &8[&7Type={type}&8] &7Ping/TPS&8({ping}&8/{tps}&8)");

            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.impossible_hit", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.impossible_click", true);
        }

        if (type == ModuleType.VEHICLE_MOVEMENT) {
            // This follows the same pattern with V1_8: enabled is overridden to false when the
            // check returns true, and the rest of the section is written either way.
            if (VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_8)) {
                ConfigManager.configCfg.set("modules." + type.getName() + ".enabled", false);

                LogUtils.log("disabling " + type.getName() + " check due to incompatible version.");
            }

            ConfigManager.configCfg.set("modules." + type.getName() + ".message", "Vehicle Movement: &6{name} &8[&7Entity={type}&8] &7Ping/TPS&8({ping}&8/{tps}&8)");

            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_horse", true);
            ConfigManager.configCfg.set("modules." + type.getName() + ".settings.check_boat", true);

        }

    }

}
