// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.event.inventory;

public enum ClickType {
	LEFT
}
