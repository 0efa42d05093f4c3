// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.inventory;

public interface Inventory {
	void remove(ItemStack item);

	void clear();
}
