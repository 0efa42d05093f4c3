// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * No equals override, so two blocks at one spot differ; Bukkit's CraftBlock compares world and
 * coordinates.
 */
public class CraftBlock implements Block {
	private final CraftWorld world;
	private final int x, y, z;
	private final List<Integer> key;

	CraftBlock(CraftWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.key = Arrays.asList(x, y, z);
	}

	@Override
	public Material getType() {
		return world.types.getOrDefault(key, Material.AIR);
	}

	@Override
	public void setType(Material type) {
		world.data.remove(key);
		if (type == Material.AIR) world.types.remove(key);
		else world.types.put(key, type);
	}

	@Override
	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public int getZ() {
		return z;
	}
}
