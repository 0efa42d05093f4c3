// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.SimplePluginManager;

public class HandlerList {
	public static void unregisterAll(Listener listener) {
		((SimplePluginManager) Bukkit.getPluginManager()).unregisterAll(listener);
	}
}
