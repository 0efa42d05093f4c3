package me.jumper251.search.listener;

import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Module;
import me.jumper251.search.listener.listenerbase.ICombatBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Stamps a player's hits and deaths on PlayerData and passes hits by known players to every
 * enabled module that implements ICombatBase.
 */
public class CombatListener extends AbstractListener {

	/**
	 * ignoreCancelled skips damage that another plugin has already cancelled.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onDamage(EntityDamageByEntityEvent e) {
		// Only player damagers with PlayerData reach the modules, which cast the damager to Player.
		if (!(e.getDamager() instanceof Player)) return;
		PlayerData pd = PlayerManager.getPlayerData(((Player) e.getDamager()).getName());
		if (pd == null) return;

		// Set before the modules run, like lastMoved in MovementListener; PacketCheckModule.isLastTarget
		// reads both, and KillauraCheck relies on it.
		pd.setLastAttack(System.currentTimeMillis());
		pd.setLastTarget(e.getEntity());

		// Disabled modules miss the event, but the stamps above are still set.
		for (Module module : ModuleManager.modules.values()) {
			if (module.isEnabled() && module instanceof ICombatBase) {
				((ICombatBase) module).onDamageEntityByEntity(e);
			}
		}
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		PlayerData pd = PlayerManager.getPlayerData(e.getEntity().getName());
		// Deaths of players without PlayerData are not stamped.
		if (pd != null) pd.setLastDeath(System.currentTimeMillis());
	}

}
