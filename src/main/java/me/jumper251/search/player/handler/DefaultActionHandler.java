package me.jumper251.search.player.handler;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.ViolationLog;

import org.bukkit.Bukkit;

/**
 * Kicks with general.kick_message and tells staff general.kick_notify; bans by running
 * general.ban_command as the console. {name} and {id} (the log's id) are filled in.
 */
public class DefaultActionHandler implements IActionHandler {

	@Override
	public void onKick(final PlayerData pd, final ViolationLog log) {
		// On the next tick, so the module's staff notice is sent while the player is still online.
		Bukkit.getScheduler().runTask(SEARCH.getInstance(), new Runnable() {
			public void run() {
				// The player may have left before this tick; then there is no kick and no staff
				// notice.
				if (!pd.isOnline()) return;
				pd.getPlayer().kickPlayer(ConfigManager.getMessage("general.kick_message").set("id", log.getId()).set("name", pd.getName()).build());
				// Staff are told only after the kick, and only when the player was still online.
				ModuleManager.notify(ConfigManager.getMessage("general.kick_notify").set("id", log.getId()).set("name", pd.getName()).build());
			}
		});
	}

	@Override
	public void onBan(final PlayerData pd, final ViolationLog log) {
		// Built on the calling thread, with the name taken from the log rather than from pd.
		final String cmd = ConfigManager.getMessage("general.ban_command").set("name", log.getName()).set("id", log.getId()).build();
		// A null command means nothing is dispatched, not even a later task.
		if (cmd == null) return;
		sync(new Runnable() {
			public void run() {
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
			}
		});
	}

	/**
	 * Runs on the main thread: at once when already there (as on stop, when no task would run),
	 * else on the next tick.
	 */
	static void sync(Runnable r) {
		if (Bukkit.isPrimaryThread()) r.run();
		else Bukkit.getScheduler().runTask(SEARCH.getInstance(), r);
	}

}
