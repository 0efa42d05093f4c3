// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
	private final ItemStack item;

	public CraftItem(Location location, ItemStack item) {
		super(EntityType.DROPPED_ITEM, location);
		this.item = item;
	}

	@Override
	public ItemStack getItemStack() {
		return item;
	}
}
