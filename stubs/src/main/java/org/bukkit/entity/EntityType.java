// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.entity;

public enum EntityType {
	PLAYER(true), ZOMBIE(true), HORSE(true), BOAT(false), DROPPED_ITEM(false);

	private final boolean living;

	EntityType(boolean living) {
		this.living = living;
	}

	public boolean isAlive() {
		return living;
	}
}
