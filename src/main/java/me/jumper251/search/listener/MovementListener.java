/*
 * Forwards movement, velocity and teleport events to each enabled module implementing
 * IMovementBase, only for players tracked by PlayerManager. Each handler first stamps the matching
 * time on the player's PlayerData, so modules read a current timestamp. With ignoreCancelled,
 * events already cancelled by another listener reach no module.
 */
package me.jumper251.search.listener;

import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Module;
import me.jumper251.search.listener.listenerbase.IMovementBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;

public class MovementListener extends AbstractListener {

	/*
	 * @ Method for moving
	 */

	@EventHandler(ignoreCancelled = true)
	public void onMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();

		if (PlayerManager.exists(p.getName())) {
			PlayerData pd = PlayerManager.getPlayerData(p.getName());
			// Guards against getPlayerData returning null even though exists reported the name.
			if (pd == null)
				return;
			
			pd.setLastMoved(System.currentTimeMillis());

			// The whole module map is walked on every move; disabled modules and those without
			// IMovementBase are skipped.
			for (Module module : ModuleManager.modules.values()) {
				if (module.isEnabled() && module instanceof IMovementBase) {
					((IMovementBase) module).onMove(e);
				}
			}

		}

	}

	/*
	 * @ Method for velocity
	 */

	@EventHandler(ignoreCancelled = true)
	public void onVelocity(PlayerVelocityEvent e) {
		Player p = e.getPlayer();

		if (PlayerManager.exists(p.getName())) {
			PlayerData pd = PlayerManager.getPlayerData(p.getName());
			if (pd == null)
				return;
			
			// Recorded before dispatch so velocity-aware modules see this event's time.
			pd.setLastVelocity(System.currentTimeMillis());
			
			for (Module module : ModuleManager.modules.values()) {
				if (module.isEnabled() && module instanceof IMovementBase) {
					((IMovementBase) module).onVelocity(e);
				}
			}

		}

	}

	/*
	 * @ Method for teleport
	 */

	@EventHandler(ignoreCancelled = true)
	public void onTeleport(PlayerTeleportEvent e) {
		Player p = e.getPlayer();

		if (PlayerManager.exists(p.getName())) {
			PlayerData pd = PlayerManager.getPlayerData(p.getName());
			if (pd == null)
				return;

			// Teleport time is set before modules run, so they see this teleport.
			pd.setLastTeleport(System.currentTimeMillis());
			
			for (Module module : ModuleManager.modules.values()) {
				if (module.isEnabled() && module instanceof IMovementBase) {
					((IMovementBase) module).onTeleport(e);
				}
			}

		}

	}

}
