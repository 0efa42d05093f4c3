// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit;

/**
 * Only the constants listed here exist, so Material.valueOf or matching on any other name fails,
 * unlike Bukkit's full list of materials.
 */
public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), WATER(8), STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11),
	SAND(12), DISPENSER(23), WEB(30), STEP(44), WOOD_STAIRS(53), CHEST(54), WORKBENCH(58), FURNACE(61), BURNING_FURNACE(62),
	WOODEN_DOOR(64), LADDER(65), COBBLESTONE_STAIRS(67), LEVER(69), STONE_BUTTON(77), FENCE(85), TRAP_DOOR(96), VINE(106),
	FENCE_GATE(107), WATER_LILY(111), ENCHANTMENT_TABLE(116), WOOD_STEP(126), ENDER_CHEST(130), ANVIL(145), TRAPPED_CHEST(146),
	HOPPER(154), DROPPER(158), DIAMOND_SWORD(276), SNOW_BALL(332), BOAT(333), POTION(373), MONSTER_EGG(383), ARMOR_STAND(416),
	SPLASH_POTION(438), ELYTRA(443),
	APPLE(260, true), MUSHROOM_SOUP(282, true), BREAD(297, true), PORK(319, true), GRILLED_PORK(320, true), GOLDEN_APPLE(322, true),
	RAW_FISH(349, true), COOKED_FISH(350, true), COOKIE(357, true), MELON(360, true), RAW_BEEF(363, true), COOKED_BEEF(364, true),
	RAW_CHICKEN(365, true), COOKED_CHICKEN(366, true), ROTTEN_FLESH(367, true), SPIDER_EYE(375, true), CARROT_ITEM(391, true),
	POTATO_ITEM(392, true), BAKED_POTATO(393, true), POISONOUS_POTATO(394, true), GOLDEN_CARROT(396, true), PUMPKIN_PIE(400, true),
	RABBIT(411, true), COOKED_RABBIT(412, true), RABBIT_STEW(413, true), MUTTON(423, true), COOKED_MUTTON(424, true),
	CHORUS_FRUIT(432, true), BEETROOT(434, true), BEETROOT_SOUP(436, true);

	private final int id;
	private final boolean edible;

	Material(int id) {
		this(id, false);
	}

	Material(int id, boolean edible) {
		this.id = id;
		this.edible = edible;
	}

	public int getId() {
		return id;
	}

	public boolean isBlock() {
		return id < 256;
	}

	public boolean isEdible() {
		return edible;
	}
}
