// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
	private double health = 20;
	private boolean gliding;

	public CraftLivingEntity(EntityType type, Location location) {
		super(type, location);
	}

	@Override
	public void damage(double amount) {
		// Takes the raw amount off with no EntityDamageEvent or armour, unlike Bukkit.
		setHealth(Math.max(0, health - amount));
	}

	// A hit by an entity: EntityDamageByEntityEvent first, then the damage unless it was cancelled
	@Override
	public void damage(double amount, Entity source) {
		if (source != null) {
			EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, amount);
			Bukkit.getPluginManager().callEvent(event);
			if (event.isCancelled()) return;
			amount = event.getDamage();
		}
		damage(amount);
	}

	@Override
	public double getHealth() {
		return health;
	}

	@Override
	public void setHealth(double health) {
		if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
		this.health = health;
		if (health == 0 && !dead) die();
	}

	protected void die() {
		dead = true;
		((CraftWorld) getWorld()).entities.remove(this);
	}

	@Override
	public double getMaxHealth() {
		// Fixed at 20 for all types, unlike Bukkit, where it depends on the type.
		return 20;
	}

	@Override
	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	@Override
	public boolean isGliding() {
		return gliding;
	}

	@Override
	public void setGliding(boolean gliding) {
		this.gliding = gliding;
	}
}
