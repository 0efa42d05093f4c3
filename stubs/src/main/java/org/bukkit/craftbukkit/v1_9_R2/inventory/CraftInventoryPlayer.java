// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// Slots 0-35 main inventory (0 is the held slot), 36-39 armour, 40 the off hand
public class CraftInventoryPlayer implements PlayerInventory {
	private final ItemStack[] items = new ItemStack[41];

	@Override
	public synchronized void remove(ItemStack item) {
		for (int i = 0; i < items.length; i++) if (item.equals(items[i])) items[i] = null;
	}

	@Override
	public synchronized void clear() {
		Arrays.fill(items, null);
	}

	@Override
	public ItemStack getItemInHand() {
		return getItemInMainHand();
	}

	@Override
	public ItemStack getItemInMainHand() {
		// Always slot 0 here; Bukkit reads the currently held hotbar slot.
		return get(0);
	}

	@Override
	public synchronized void setItemInMainHand(ItemStack item) {
		items[0] = item;
	}

	@Override
	public ItemStack getItemInOffHand() {
		return get(40);
	}

	@Override
	public synchronized void setItemInOffHand(ItemStack item) {
		items[40] = item;
	}

	private synchronized ItemStack get(int slot) {
		return items[slot] != null ? items[slot] : new ItemStack(Material.AIR, 0);
	}
}
