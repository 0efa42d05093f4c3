/*
 * Lists every check with its category, display name and default strike count. It also offers
 * lookups by category or by name, used for config keys, messages and commands.
 */
package me.jumper251.search.anticheat.types;

public enum ModuleType {
	GLOBAL(Category.MISC, "Global", 4),
	FLY_NCP(Category.MOVEMENT, "FlyNCP", 50),
	WATERWALK(Category.MOVEMENT, "Waterwalk", 30),
	BADPACKETS(Category.MISC, "BadPackets", 20),
	GLIDE(Category.MOVEMENT, "Glide", 30),
	KILLAURA(Category.COMBAT, "Killaura", 20),
	ITEM_CHECK(Category.MISC, "ItemCheck", 0),
	AUTOCLICKER(Category.COMBAT, "Autoclicker", 80),
	PACKET_CHECK(Category.MISC, "PacketCheck", 0),
	REACH(Category.COMBAT, "Reach", 10),
	IMPROBABLE_NCP(Category.MISC, "ImprobableNCP", 30),
	NUKER_NCP(Category.WORLD, "NukerNCP", 50),
	FIGHT_SPEED_NCP(Category.COMBAT, "FightSpeedNCP", 20),
	ATTACKFREQUENCY_NCP(Category.COMBAT, "AttackFrequencyNCP", 20),
	FLYINGFREQUENCY_NCP(Category.COMBAT, "FlyingFrequencyNCP", 20),
	PINGSPOOF(Category.MISC, "PingSpoof", 10),
	FRONT_ENTITY(Category.COMBAT, "FrontEntity", 6),
	MULTIPLE_ACTIONS(Category.MISC, "MultipleActions", 4),
	INVENTORY_ACTION(Category.MISC, "InventoryAction", 5),
	VEHICLE_MOVEMENT(Category.MOVEMENT, "VehicleMovement", 15);
	
	
	private Category category;
	private String name;
	/**
	 * Default strike count per check; ITEM_CHECK and PACKET_CHECK have 0.
	 */
	private int defaultStrikes;
	
	private ModuleType(Category category, String name, int defaultStrikes) {
		this.category = category;
		this.name = name;
		this.defaultStrikes = defaultStrikes;
	}
	
	public Category getCategory() {
		return category;
	}
	
	public String getName() {
		return name;
	}

	public int getDefaultStrikes() {
		return defaultStrikes;
	}
	
	/**
	 * Returns the first constant in declaration order, so MOVEMENT gives FLY_NCP and CHAT gives
	 * null because no constant uses it.
	 */
	public static ModuleType fromCategory(Category category) {
		for (ModuleType type : values()) {
			if (type.getCategory() == category)
				return type;
		}
		return null;
	}
	
	/**
	 * Matches the display name ignoring case, so "waterwalk" finds WATERWALK; GLOBAL is never
	 * returned, and an unknown name gives null.
	 */
	public static ModuleType fromName(String name) {
		for (ModuleType type : values()) {
			if (type != GLOBAL && type.getName().equalsIgnoreCase(name))
				return type;
		}
		return null;
	}
	
}
