// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleEnterEvent extends Event implements Cancellable {
	private boolean cancel;
	private final Entity entered;

	/**
	 * vehicle is ignored; Bukkit keeps it for getVehicle.
	 */
	public VehicleEnterEvent(Vehicle vehicle, Entity entered) {
		this.entered = entered;
	}

	public Entity getEntered() {
		return entered;
	}

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
