// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
	private final HumanEntity player;

	/**
	 * top is ignored; in Bukkit InventoryView is abstract and gives getTopInventory.
	 */
	public InventoryView(HumanEntity player, Inventory top) {
		this.player = player;
	}

	public HumanEntity getPlayer() {
		return player;
	}
}
