// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.v1_9_R2.NBTTagCompound;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftMetaPotion;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private Material type;
	private int amount;
	private short durability;
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
	private ItemMeta meta;
	// Stand-in only: the item's NBT tag, as CraftItemStack.asNMSCopy(item).getTag() gives it
	public NBTTagCompound tag;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	@Deprecated
	public int getTypeId() {
		return type.getId();
	}

	public short getDurability() {
		return durability;
	}

	public int getAmount() {
		return amount;
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
	}

	public void addUnsafeEnchantment(Enchantment ench, int level) {
		enchantments.put(ench, level);
	}

	public ItemMeta getItemMeta() {
		// Returns the cached meta itself, so edits stick without setItemMeta; Bukkit hands out a
		// copy.
		if (meta == null) meta = type == Material.POTION || type == Material.SPLASH_POTION ? new CraftMetaPotion() : new ItemMeta() {};
		return meta;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ItemStack)) return false;
		ItemStack o = (ItemStack) obj;
		// Durability is ignored here, unlike Bukkit, and plain meta compares by identity.
		return type == o.type && amount == o.amount && enchantments.equals(o.enchantments) && Objects.equals(meta, o.meta) && Objects.equals(tag, o.tag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, enchantments);
	}
}
