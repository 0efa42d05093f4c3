/*
 * Constructing it schedules an async Bukkit task every 1200 ticks, about a minute at 20 ticks per
 * second, which sends a USE statement for the registered database name.
 */
package me.jumper251.search.database.utils;

import me.jumper251.search.database.DatabaseRegistry;
import me.jumper251.search.database.SQLDatabase;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AutoReconnector extends BukkitRunnable {

	protected Plugin plugin;

	public AutoReconnector(Plugin plugin) {
		this.plugin = plugin;
		runTaskTimerAsynchronously(plugin, 20 * 60, 20 * 60);
	}

	public void run() {
		SQLDatabase database = DatabaseRegistry.getDatabase();
		database.update("USE " + database.getDatabase());
	}

}
