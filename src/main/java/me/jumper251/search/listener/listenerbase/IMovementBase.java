/*
 * Lets a module receive player move, velocity and teleport events, one method per event type, as
 * ICombatBase does for damage.
 */
package me.jumper251.search.listener.listenerbase;

import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;

public interface IMovementBase {

	void onMove(PlayerMoveEvent e);

	void onVelocity(PlayerVelocityEvent e);

	void onTeleport(PlayerTeleportEvent e);

}
