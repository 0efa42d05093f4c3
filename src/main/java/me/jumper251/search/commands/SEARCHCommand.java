/*
 * Handles the /SEARCH command for in-game players. It looks up the sender's PlayerData and checks
 * a permission built from the first argument, then branches on the argument count (0 to 3) and on
 * the subcommand name, matched without regard to case. Most branches only print status or usage
 * text. Others toggle notifications or a module, reset violation data, reload configs, write
 * report files, start a replay, or edit or run the banwave held in ActionManager. The check and
 * info -all lookups go through the database service with callbacks, so their output can arrive
 * after onCommand has returned.
 */
package me.jumper251.search.commands;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.jumper251.replay.filesystem.saving.ReplaySaver;
import me.jumper251.replay.replaysystem.Replay;
import me.jumper251.replay.replaysystem.replaying.ReplayHelper;
import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Module;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.database.DatabaseRegistry;
import me.jumper251.search.player.ActionManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationLog;
import me.jumper251.search.utils.Consumer;
import me.jumper251.search.utils.LaggUtils;
import me.jumper251.search.utils.LogUtils;
import me.jumper251.search.utils.MathUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Declares no fields; every piece of state it reads or changes lives in static holders such as
 * PlayerManager, ModuleManager, ActionManager and ConfigManager.
 */
public class SEARCHCommand implements CommandExecutor {

    /**
     * Always returns true, so Bukkit never prints the command's usage string from plugin.yml;
     * every error or hint is sent as a chat message instead.
     */
    @Override
    public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {

        // Console and command-block senders are turned away here because each branch below needs a
        // Player to look up PlayerData and to receive messages or a replay.
        if (!(cs instanceof Player)) {
            cs.sendMessage("You must be a player to execute this command.");
            return true;
        }

        Player p = (Player)cs;
        PlayerData pd = PlayerManager.getPlayerData(p.getName());
        // With no arguments the node checked is search.command.overview, which gates the help
        // listing. Otherwise the first argument is appended as typed: "/SEARCH Toggle fly" checks
        // search.command.Toggle, while the branches below compare names without regard to case.
        String arg = args.length >= 1 ? args[0] : "overview";

        if (pd.hasPermission("search.command." + arg)) {

            // The first three optional help lines appear only when the matching config flag is on,
            // so the listing reflects which of check, bw and watch are usable.
            if (args.length == 0) {
                p.sendMessage(SEARCH.PREFIX + "\u00a7eSEARCH \u00a77Anticheat \u00a7ev" + SEARCH.getInstance().getDescription().getVersion());
                p.sendMessage("\u00a76/SEARCH info [Name] [-all] \u00a77 - Information about a player/server");
                p.sendMessage("\u00a76/SEARCH reset <Name> \u00a77 - Resets all entries of a player");
                p.sendMessage("\u00a76/SEARCH modules \u00a77 - Shows all modules");
                p.sendMessage("\u00a76/SEARCH toggle <Module> \u00a77 - Enables/Disables a module");
                p.sendMessage("\u00a76/SEARCH notify \u00a77 - Enables/Disables the notifications");
                p.sendMessage("\u00a76/SEARCH reload \u00a77 - Reloads the configurations");

                if (ConfigManager.LOG_VIOLATIONS) {
                    p.sendMessage("\u00a76/SEARCH check <ID> \u00a77 - Checks a Log ID");
                }

                if (ConfigManager.BAN_WAVE) {
                    p.sendMessage("\u00a76/SEARCH bw <List|Run|Remove> \u00a77 - Manages the banwaves");
                }

                if (ConfigManager.CREATE_REPLAY) {
                    p.sendMessage("\u00a76/SEARCH watch <ID> \u00a77 - Watch a recorded replay");
                }
            }

            // Exactly one argument is either a complete action (info, notify, report, modules,
            // reload) or a usage hint for a subcommand that needs more arguments. A name that
            // matches none of these sends nothing.
            if (args.length == 1) {

                if (arg.equalsIgnoreCase("info")) {
                    p.sendMessage(SEARCH.PREFIX + "Showing information about the Server:");
                    p.sendMessage("\u00a77TPS: " + LaggUtils.getStringTPS(LaggUtils.getTPS()) + " \u00a78(Average: " + LaggUtils.getStringTPS(MathUtils.getAverageDouble(LaggUtils.tpsRecords)) + "\u00a78)");
                    // Used heap as a whole-number percentage of the currently allocated heap;
                    // integer division truncates. For example, 1000 MB total and 250 MB free gives
                    // 750 * 100 / 1000 = 75%.
                    p.sendMessage("\u00a77RAM usage: \u00a76" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) * 100L / Runtime.getRuntime().totalMemory() + "%");
                    p.sendMessage("\u00a77Active modules: \u00a76" + ModuleManager.getActiveModules());
                }

                if (arg.equalsIgnoreCase("reset")) {
                    p.sendMessage(SEARCH.PREFIX + "Usage: \u00a76/SEARCH reset <Name>");
                }

                if (arg.equalsIgnoreCase("notify")) {
                    // The state is flipped first and then read back, so the message reports the
                    // new setting, not the old one.
                    pd.toggleNotifications();
                    p.sendMessage(SEARCH.PREFIX + (pd.receivesNotifications() ? "You will now receive notifications." : "You will no longer receive notifications."));
                }

                if (arg.equalsIgnoreCase("report")) {
                    // The returned path is shown to the sender so they can find the written file.
                    String path = LogUtils.createReportFile(null);
                    p.sendMessage(SEARCH.PREFIX + "Successfully created log file in \u00a7o" + path);
                }

                if (arg.equalsIgnoreCase("modules")) {
                    p.sendMessage(SEARCH.PREFIX + "\u00a77Overview of the modules: \u00a78(\u00a7c\u2718 Disabled \u00a7a\u2714 Enabled\u00a78)");

                    List<String> moduleList = new ArrayList<>();
                    // One entry per registered module type; the list's order follows the key order
                    // of ModuleManager.modules.
                    for (ModuleType type : ModuleManager.modules.keySet()) {

                        if (ModuleManager.getModule(type).isEnabled()) {
                            // The colour code before each name matches the legend sent above, with
                            // the enabled colour for active modules and the disabled colour
                            // otherwise; the trailing code resets the comma separators to grey.
                            moduleList.add("\u00a7a" + type.getName() + "\u00a77");
                        } else {
                            moduleList.add("\u00a7c" + type.getName() + "\u00a77");
                        }
                    }

                    // List.toString gives "[a, b]"; removing the brackets leaves a comma-separated
                    // line such as "a, b".
                    String showList = moduleList.toString().replace("[", "").replace("]", "");
                    p.sendMessage(showList);
                }

                if (arg.equalsIgnoreCase("toggle")) {
                    p.sendMessage(SEARCH.PREFIX + "Usage: \u00a76/SEARCH toggle <Module>");
                }

                if (arg.equalsIgnoreCase("check")) {
                    p.sendMessage(SEARCH.PREFIX + "Usage: \u00a76/SEARCH check <ID>");
                }

                if (arg.equalsIgnoreCase("bw")) {
                    p.sendMessage(SEARCH.PREFIX + "Usage: \u00a76/SEARCH bw <List|Run|Remove>");
                }

                if (arg.equalsIgnoreCase("watch")) {
                    p.sendMessage(SEARCH.PREFIX + "Usage: \u00a76/SEARCH watch <ID>");
                }

                if (arg.equalsIgnoreCase("reload")) {
                    ConfigManager.reloadConfigs();
                    p.sendMessage(SEARCH.PREFIX + "\u00a7aConfig files have been reloaded.");
                }
            }

            // With two arguments the second one is a module name, player name, replay ID, log ID
            // or banwave action, depending on the subcommand.
            if (args.length == 2) {

                if (arg.equalsIgnoreCase("toggle")) {
                    String inputType = args[1];

                    // fromName returns null when no module type matches the input, and that case
                    // gets the not-found message.
                    if (ModuleType.fromName(inputType) != null) {
                        ModuleType type = ModuleType.fromName(inputType);
                        Module  module = ModuleManager.getModule(type);

                        module.toggle();
                        p.sendMessage(SEARCH.PREFIX + "The module has been " + (module.isEnabled() ? "\u00a7aenabled" : "\u00a7cdisabled"));
                    } else {
                        p.sendMessage(SEARCH.PREFIX + "\u00a7cModule not found.");
                    }
                }

                if (arg.equalsIgnoreCase("reset")) {
                    String name = args[1];

                    // Existence is checked before fetching, so an unknown name gets a message
                    // instead of a lookup of data that isn't there.
                    if (PlayerManager.exists(name)) {
                        PlayerData target = PlayerManager.getPlayerData(name);
                        target.getViolationInfo().reset();

                        p.sendMessage(SEARCH.PREFIX + "\u00a7aSuccessfully reseted players violation data.");

                    } else {
                        p.sendMessage(SEARCH.PREFIX + "\u00a7cNo entries found.");
                    }
                }

                if (arg.equalsIgnoreCase("info")) {
                    String name = args[1];

                    if (PlayerManager.exists(name)) {
                        PlayerData target = PlayerManager.getPlayerData(name);

                        p.sendMessage(SEARCH.PREFIX + "Information about \u00a7e" + target.getName());
                        // The average is taken over the ping samples that LaggUtils.pingRecords
                        // stores under the target's name.
                        p.sendMessage("\u00a77Ping: \u00a76" + LaggUtils.getPingString(target.getPing()) + " \u00a78(Average: " +  LaggUtils.getPingString(MathUtils.getAverageInt(LaggUtils.pingRecords.get(target.getName()))) + "\u00a78)");
                        if (target.getViolationInfo().hasStrikes()) {
                            p.sendMessage("\u00a77\u00a7lModules:");
                            for (ModuleType type : ModuleType.values()) {
                                // GLOBAL is skipped, and only modules with at least one strike are
                                // listed, each with its strike count and highest violation level.
                                if (type != ModuleType.GLOBAL && target.getViolationInfo().getStrikes(type) > 0) {
                                    p.sendMessage("\u00a7e" + type.getName() + "\u00a77: Strikes: \u00a76" + target.getViolationInfo().getStrikes(type) + " \u00a77ViolationLevel: \u00a76" + target.getViolationInfo().getHighest(type));
                                }
                            }
                        }

                    } else {
                        p.sendMessage(SEARCH.PREFIX + "\u00a7cNo entries found.");
                    }
                }

                if (arg.equalsIgnoreCase("report")) {
                    // Unlike the one-argument form, this passes the player data for the named
                    // player; an unknown name gets "No entries found" instead of a server report.
                    if (PlayerManager.exists(args[1])) {
                        String path = LogUtils.createReportFile(PlayerManager.getPlayerData(args[1]));
                        p.sendMessage(SEARCH.PREFIX + "Successfully created log file in \u00a7o" + path);
                    } else {
                        p.sendMessage(SEARCH.PREFIX + "\u00a7cNo entries found.");
                    }
                }

                if (arg.equalsIgnoreCase("watch") ) {

                    if (ConfigManager.CREATE_REPLAY) {

                        // Three conditions must all hold: the ID is an integer, a saved replay
                        // named "search_" plus that ID exists, and the sender is not already in a
                        // replay session. For example, "/SEARCH watch 12" loads "search_12". Any
                        // failed condition gives the same "No replay found" message.
                        if (MathUtils.isInt(args[1]) && ReplaySaver.exists("search_"+args[1]) && !ReplayHelper.replaySessions.containsKey(p.getName())) {
                            p.sendMessage(SEARCH.PREFIX + "Loading Replay, ID: \u00a7e" + args[1]);
                            Replay replay = ReplaySaver.load("search_"+args[1]);
                            replay.play(p);
                        } else {
                            p.sendMessage(SEARCH.PREFIX + "\u00a7cNo replay found.");
                        }
                    } else {
                        p.sendMessage(SEARCH.PREFIX + "This command requires \u00a7ocreate_replay: true \u00a7r\u00a77in the config.yml");
                    }
                }

                if (arg.equalsIgnoreCase("check")) {
                    // The format check comes before the config check, so a non-numeric ID reports
                    // a format error even when violation logging is off.
                    if (MathUtils.isInt(args[1])) {

                        if (ConfigManager.LOG_VIOLATIONS) {
                            // Declared final so the anonymous callback below can refer to it;
                            // parsing is safe here because isInt has already accepted the text.
                            final int id = Integer.valueOf(args[1]);
                            p.sendMessage(SEARCH.PREFIX + "SEARCHing for results, ID: \u00a7e" + id);

                            // The lookup is asynchronous. The callback gets null when no log has
                            // this ID and reports "No results found" in that case, otherwise one
                            // line with the module, strikes, highest VL and the average ping and
                            // TPS.
                            DatabaseRegistry.getDatabase().getService().getViolationLogAsync(id, new Consumer<ViolationLog>() {
                                @Override
                                public void accept(ViolationLog t) {
                                    if (t != null) {
                                        p.sendMessage("\u00a7e" + t.getName() + "\u00a77: Module: \u00a76" + t.getType().getName()  + " \u00a77: Strikes: \u00a76" + t.getStrikes() + "\u00a77 VL: \u00a76" + t.getHighest() + " \u00a77Ping/TPS" + "\u00a78(" + LaggUtils.getPingString(t.getAvgPing()) + "\u00a78/" + LaggUtils.getStringTPS(t.getAvgTps()) + "\u00a78)");
                                    } else {
                                        p.sendMessage(SEARCH.PREFIX + "No results found.");
                                    }
                                }
                            });
                        } else {
                            p.sendMessage(SEARCH.PREFIX + "This command requires \u00a7olog_violations: true \u00a7r\u00a77in the config.yml");
                        }
                    } else {
                        p.sendMessage(SEARCH.PREFIX + "\u00a7cID is in an invalid format.");
                    }
                }

                if (arg.equalsIgnoreCase("bw")) {

                    String action = args[1];

                    // "remove" passes this check but is only answered below with a usage hint,
                    // since removing a player needs a name as the third argument.
                    if (action.equalsIgnoreCase("list") ||  action.equalsIgnoreCase("remove") || action.equalsIgnoreCase("run")) {

                        if (action.equalsIgnoreCase("list")) {
                            // Lists every name held as a key in the banwave map, each in the same
                            // coloured comma-separated form as the module list.
                            if (ActionManager.banwave.size() > 0) {
                                p.sendMessage(SEARCH.PREFIX + "Players in banwave:");
                                List<String> list = new ArrayList<>();
                                for (String name : ActionManager.banwave.keySet()) {
                                    list.add("\u00a7c" + name + "\u00a77");
                                }

                                String showList = list.toString().replace("[", "").replace("]", "");
                                p.sendMessage(showList);
                            } else {
                                p.sendMessage(SEARCH.PREFIX + "\u00a7cThere are no players in the banwave.");
                            }
                        }

                        // Execution is handed to ActionManager.executeBanwave; this branch only
                        // announces the start.
                        if (action.equalsIgnoreCase("run")) {
                            p.sendMessage(SEARCH.PREFIX + "Starting banwave...");
                            ActionManager.executeBanwave();
                        }

                    } else {
                        p.sendMessage(SEARCH.PREFIX + "Usage: \u00a76/SEARCH bw <List|Run|Remove>");
                    }

                    // Runs after the validity check above, so a bare "remove" action gets a usage
                    // line that names the action as the sender typed it.
                    if (action.equalsIgnoreCase("remove")) {
                        p.sendMessage(SEARCH.PREFIX + "Usage: \u00a76/SEARCH bw " + action + " <Name>");
                    }
                }

            }

            // Three arguments cover only "info <Name> -all" and "bw remove <Name>"; other
            // combinations send nothing.
            if (args.length == 3) {

                if (arg.equalsIgnoreCase("info") && args[2].equalsIgnoreCase("-all")) {
                    if (ConfigManager.LOG_VIOLATIONS) {
                        String name = args[1];
                        // A new formatter is made for each call and captured by the callback,
                        // which formats each log's date as year-month-day.
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                        p.sendMessage(SEARCH.PREFIX + "Information about \u00a7e" + name);

                        // The name is sent to the database as typed, with no PlayerManager check,
                        // so logs can be listed for players who have no in-memory data. An empty
                        // result prints "No results found".
                        DatabaseRegistry.getDatabase().getService().getPlayerLogs(name, new Consumer<List<ViolationLog>>() {
                            @Override
                            public void accept(List<ViolationLog> t) {
                                if (t.size() > 0) {
                                    for (ViolationLog log : t) {
                                        p.sendMessage("\u00a7e "  + log.getType().getName() + "\u00a77: ID: \u00a76" + log.getId() + "\u00a77 Date: \u00a76" + format.format(log.getDate()));
                                    }
                                } else {
                                    p.sendMessage(SEARCH.PREFIX + "No results found.");
                                }
                            }
                        });
                    } else {
                        p.sendMessage(SEARCH.PREFIX + "This command requires \u00a7olog_violations: true \u00a7r\u00a77in the config.yml");
                    }
                }

                if (arg.equalsIgnoreCase("bw")) {

                    String action = args[1];
                    String name = args[2];
                    // The lookup happens before the action is checked, and the result may be null,
                    // which the removal branch guards against.
                    PlayerData target = PlayerManager.getPlayerData(name);

                    if (action.equalsIgnoreCase("remove")) {

                        // The map is keyed by the name stored in PlayerData, not the raw argument,
                        // so removal uses target.getName() for both the lookup and the removal.
                        if (target != null && ActionManager.banwave.containsKey(target.getName())) {

                            ActionManager.banwave.remove(target.getName());

                            p.sendMessage(SEARCH.PREFIX + "\u00a7aPlayer removed from the banwave.");
                        } else {
                            p.sendMessage(SEARCH.PREFIX + "\u00a7cPlayer is not in the banwave.");
                        }
                    } else {
                        p.sendMessage(SEARCH.PREFIX + "Usage: \u00a76/SEARCH bw <List|Run|Remove>");
                    }

                }
            }

        } else {
            // Every subcommand, including the help listing, is refused here when the permission
            // check above fails.
            p.sendMessage(SEARCH.PREFIX + "\u00a7cInsufficient permissions");
        }

        return true;
    }

}
