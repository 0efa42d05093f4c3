// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftItem;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
	private final String name;
	final Map<List<Integer>, Material> types = new ConcurrentHashMap<>();
	final Map<List<Integer>, Byte> data = new ConcurrentHashMap<>();
	public final List<Entity> entities = new CopyOnWriteArrayList<>();

	public CraftWorld(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Block getBlockAt(int x, int y, int z) {
		return new CraftBlock(this, x, y, z);
	}

	@Override
	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	@Override
	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	@Override
	public Entity spawnEntity(Location location, EntityType type) {
		// Fires no CreatureSpawnEvent and accepts any type; Bukkit fires that event for living
		// entities and throws for types it cannot spawn.
		CraftEntity entity = type.isAlive() ? new CraftLivingEntity(type, location) : new CraftEntity(type, location);
		entities.add(entity);
		return entity;
	}

	@Override
	public Item dropItem(Location location, ItemStack item) {
		CraftItem entity = new CraftItem(location, item);
		entities.add(entity);
		return entity;
	}
}
