package me.jumper251.search.anticheat.utils;

import java.util.ArrayList;
import java.util.List;

import me.jumper251.search.utils.VersionUtil;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Block and entity tests around players for the movement and combat modules.
 */
public class Utilities {

	/**
	 * The 3x3 blocks at the height of loc plus yOffset.
	 */
	private static List<Block> around(Location loc, double yOffset) {
		List<Block> blocks = new ArrayList<>();
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// The offsets are whole blocks from loc, so the 3x3 is centred on the block loc is
				// in.
				blocks.add(loc.clone().add(x, yOffset, z).getBlock());
			}
		}
		return blocks;
	}

	private static boolean isWater(Material m) {
		// Both still and flowing water count.
		return m == Material.WATER || m == Material.STATIONARY_WATER;
	}

	private static boolean anyNamed(List<Block> blocks, String... parts) {
		for (Block b : blocks) {
			for (String part : parts) {
				// Matching part of the name catches every variant, such as any name containing
				// STAIRS.
				if (b.getType().name().contains(part)) return true;
			}
		}
		return false;
	}

	/**
	 * True when the block at the given height under the player (a negative value: above) is water.
	 */
	public static boolean isOnWater(Player p, double below) {
		// A below of 1 tests the block one under the feet.
		return isWater(p.getLocation().clone().add(0, -below, 0).getBlock().getType());
	}

	/**
	 * True when all blocks under and beside the location are water, so no block holds it up.
	 */
	public static boolean isHoveringOverWater(Location loc) {
		// -0.3 tests the layer just under the feet.
		for (Block b : around(loc, -0.3)) {
			if (!isWater(b.getType())) return false;
		}
		return true;
	}

	/**
	 * True when an entity of that type is right under the player.
	 */
	public static boolean isOnEntity(Player p, EntityType type) {
		Location loc = p.getLocation();
		// Walks every entity of the world on each call.
		for (Entity en : p.getWorld().getEntities()) {
			if (en.getType() != type || en == p) continue;
			Location l = en.getLocation();
			double yDiff = loc.getY() - l.getY();
			// The entity must be within 1.5 blocks on x and z, with the player from 0.5 under to
			// less than 1.5 over its feet.
			if (Math.abs(l.getX() - loc.getX()) < 1.5 && Math.abs(l.getZ() - loc.getZ()) < 1.5 && yDiff >= -0.5 && yDiff < 1.5) return true;
		}
		return false;
	}

	public static boolean isOnLilyPad(Player p) {
		return anyNamed(around(p.getLocation(), 0), "WATER_LILY") || anyNamed(around(p.getLocation(), -0.1), "WATER_LILY");
	}

	public static boolean isOnSteps(Player p) {
		return anyNamed(around(p.getLocation(), -0.5), "STEP", "SLAB", "STAIRS") || anyNamed(around(p.getLocation(), 0), "STEP", "SLAB", "STAIRS");
	}

	public static boolean isOnVine(Player p) {
		return anyNamed(around(p.getLocation(), 0), "VINE") || anyNamed(around(p.getLocation(), -0.5), "VINE");
	}

	/**
	 * Elytra gliding exists since 1.9.
	 */
	public static boolean isGlidingWithElytra(Player p) {
		// && keeps isGliding from being called on servers that lack it.
		return !VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_8) && p.isGliding();
	}

	/**
	 * True when every block around the location, from the layer under it to the one above, is of
	 * that material.
	 */
	public static boolean isAround(Location loc, Material m) {
		for (int y = -1; y <= 1; y++) {
			for (Block b : around(loc, y)) {
				if (b.getType() != m) return false;
			}
		}
		return true;
	}

	/**
	 * The nearest living entity within 6 blocks whose body the player's line of sight passes through.
	 */
	public static LivingEntity getTarget(Player p) {
		Location eye = p.getEyeLocation();
		Vector dir = eye.getDirection().normalize();
		LivingEntity target = null;
		// best starts at the 6 block reach and shrinks to the nearest match so far.
		double best = 6.0;
		for (Entity en : p.getWorld().getEntities()) {
			if (en == p || !(en instanceof LivingEntity)) continue;
			// Aims at the body middle, 0.9 above the feet.
			Vector to = en.getLocation().toVector().add(new Vector(0, 0.9, 0)).subtract(eye.toVector());
			double along = to.dot(dir);
			// Skips entities behind the eye or farther than the best match so far.
			if (along <= 0 || along > best) continue;
			// off is the part of to at right angles to the sight line.
			Vector off = to.clone().subtract(dir.clone().multiply(along));
			// Within the half width (0.3 + tolerance) sideways and the half height (0.9) up and down
			if (Math.abs(off.getY()) <= 1.0 && Math.hypot(off.getX(), off.getZ()) <= 0.8) {
				target = (LivingEntity) en;
				best = along;
			}
		}
		return target;
	}

	/**
	 * Blocks a right click uses instead of the held item.
	 */
	public static boolean isInteractable(Material m) {
		String n = m.name();
		// Iron doors and trapdoors open by redstone only, so IRON_ names are excluded before DOOR
		// can match them.
		if (n.startsWith("IRON_")) return false;
		if (n.contains("CHEST") || n.contains("FURNACE") || n.contains("DOOR") || n.contains("FENCE_GATE") || n.contains("BUTTON")
				|| n.contains("DIODE") || n.contains("COMPARATOR") || n.contains("DAYLIGHT_DETECTOR") || n.contains("SHULKER_BOX")) return true;
		switch (n) {
		case "WORKBENCH": case "ENCHANTMENT_TABLE": case "ANVIL": case "BREWING_STAND": case "DISPENSER": case "DROPPER":
		case "HOPPER": case "BEACON": case "BED_BLOCK": case "CAKE_BLOCK": case "LEVER": case "NOTE_BLOCK": case "JUKEBOX":
		case "COMMAND": case "FLOWER_POT": case "CAULDRON":
			return true;
		default:
			return false;
		}
	}

	public static boolean isFood(Material m) {
		return m.isEdible();
	}
}
