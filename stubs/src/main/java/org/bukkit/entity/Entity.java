// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
	int getEntityId();

	EntityType getType();

	Location getLocation();

	World getWorld();

	Vector getVelocity();

	void setVelocity(Vector velocity);

	boolean teleport(Location location);

	void remove();

	boolean isDead();

	boolean isValid();

	boolean setPassenger(Entity passenger);

	boolean eject();

	Entity getVehicle();

	boolean isInsideVehicle();
}
