// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {
	public static net.minecraft.server.v1_9_R2.ItemStack asNMSCopy(ItemStack original) {
		if (original == null || original.getType() == Material.AIR) return null;
		// Only the tag is copied; the server copies type and amount too.
		return new net.minecraft.server.v1_9_R2.ItemStack(original.tag);
	}
}
