// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity, Damageable {
	Location getEyeLocation();

	boolean isGliding();

	void setGliding(boolean gliding);
}
