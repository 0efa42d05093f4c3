/*
 * Turns a violation result into its consequence: kicks and bans go to the registered
 * IActionHandler, resets go to the player's ViolationInfo, and CUSTOM goes to the
 * CustomActionHandler with the action's command list. With ban waves enabled, bans are queued by
 * player name in shared static state. The repeating task from startBanwaveRun then carries them
 * out together and empties the queue after each run.
 */
package me.jumper251.search.player;

import java.util.HashMap;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.packets.PacketManager;
import me.jumper251.search.packets.types.PacketNotifyMessage;
import me.jumper251.search.player.handler.CustomActionHandler;
import me.jumper251.search.player.handler.IActionHandler;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class ActionManager {

	public static IActionHandler handler;
	public static CustomActionHandler customActionHandler;

	/**
	 * Keeps the first log queued for each name; later bans for that name before the next wave are
	 * dropped.
	 */
	public static HashMap<String, ViolationLog> banwave = new HashMap<>();

	public static BukkitRunnable banwaveRun;

	public static void registerHandler(IActionHandler h) {
		handler = h;
	}

	public static boolean isRegistered() {
		if (handler != null)
			return true;
		return false;
	}

	public static IActionHandler getHandler() {
		return handler;
	}

	public static void registerCustomHandler(CustomActionHandler h) {
		customActionHandler = h;
	}

	public static void performAction(PlayerData pd, ViolationAction action, ViolationLog log) {
		// Without a handler, kicks and bans are skipped while resets and custom actions still run;
		// RESET_KICK both kicks and resets.
		if (isRegistered()) {
			if (action == ViolationAction.KICK || action == ViolationAction.RESET_KICK) {
				getHandler().onKick(pd, log);
			} else if (action == ViolationAction.BAN) {

				if (ConfigManager.BAN_WAVE) {
					if (!banwave.containsKey(pd.getName())) {
						banwave.put(pd.getName(), log);
					}
				} else {
					getHandler().onBan(pd, log);

				}

			}
		}

		if (action == ViolationAction.RESET_KICK || action == ViolationAction.RESET) {
			pd.getViolationInfo().resetType(log.getType());
		}

		if (action == ViolationAction.CUSTOM && customActionHandler != null) {
			customActionHandler.onAction(pd, log, action.getActions());
		}
	}

	public static void startBanwaveRun() {
		// Minutes to server ticks at 20 per second, e.g. 5 minutes gives 6000, used as both the
		// first delay and the period.
		int delay = ConfigManager.BAN_INTERVAL * 20 * 60;
		banwaveRun = new BukkitRunnable() {
			@Override
			public void run() {
				executeBanwave();
			}
		};

		banwaveRun.runTaskTimer(SEARCH.getInstance(), delay, delay);
	}

	public static void executeBanwave() {
		if (banwave.size() > 0) {
			for (String name : banwave.keySet()) {
				// Entries are only queued while a handler is registered, so getHandler is not
				// checked here.
				getHandler().onBan(PlayerManager.getPlayerData(name), banwave.get(name));
			}

			if (ConfigManager.BAN_WAVE_BROADCAST) {
				if (!ConfigManager.BUNGEE) {
					Bukkit.broadcastMessage(
							SEARCH.PREFIX2 + ConfigManager.getMessage("general.ban_wave.message")
									.set("amount", banwave.size()).build());
				} else {
					PacketNotifyMessage packet = new PacketNotifyMessage(SEARCH.PREFIX2
							+ ConfigManager.getMessage("general.ban_wave.message").set("amount", banwave.size()).build(),
							true);
					PacketManager.send(packet);
				}
			} else {
				ModuleManager.notify(ConfigManager.getMessage("general.ban_wave.message")
						.set("amount", banwave.size()).build());
			}
			banwave.clear();

		}

	}

}
