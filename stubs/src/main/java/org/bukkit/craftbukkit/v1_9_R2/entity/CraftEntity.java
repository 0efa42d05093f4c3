// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.util.Vector;

/**
 * Every entity here implements Vehicle, so instanceof Vehicle always holds; in Bukkit only such
 * types as boats, minecarts, pigs and horses do.
 */
public class CraftEntity implements Vehicle {
	private static final AtomicInteger entityCount = new AtomicInteger();
	private final int id = entityCount.incrementAndGet();
	private final EntityType type;
	protected volatile Location location;
	private Vector velocity = new Vector();
	protected boolean dead;
	private CraftEntity passenger, vehicle;

	public CraftEntity(EntityType type, Location location) {
		this.type = type;
		this.location = location.clone();
	}

	@Override
	public int getEntityId() {
		return id;
	}

	@Override
	public EntityType getType() {
		return type;
	}

	@Override
	public String getName() {
		return type.name().charAt(0) + type.name().substring(1).toLowerCase();
	}

	@Override
	public void sendMessage(String message) {
	}

	@Override
	public boolean hasPermission(String name) {
		return false;
	}

	@Override
	public boolean isOp() {
		return false;
	}

	@Override
	public Location getLocation() {
		return location.clone();
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public Vector getVelocity() {
		return velocity.clone();
	}

	@Override
	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
	}

	@Override
	public boolean teleport(Location location) {
		this.location = location.clone();
		return true;
	}

	@Override
	public void remove() {
		dead = true;
		((CraftWorld) getWorld()).entities.remove(this);
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public boolean isValid() {
		return !dead && ((CraftWorld) getWorld()).entities.contains(this);
	}

	@Override
	public boolean setPassenger(Entity passenger) {
		eject();
		if (passenger == null) return false;
		VehicleEnterEvent event = new VehicleEnterEvent(this, passenger);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		this.passenger = (CraftEntity) passenger;
		this.passenger.vehicle = this;
		return true;
	}

	@Override
	public boolean eject() {
		if (passenger == null) return false;
		passenger.vehicle = null;
		passenger = null;
		return true;
	}

	@Override
	public Entity getVehicle() {
		return vehicle;
	}

	@Override
	public boolean isInsideVehicle() {
		return vehicle != null;
	}
}
