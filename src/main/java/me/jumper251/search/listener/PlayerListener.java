/*
 * Sets up a player's tracking data on join and hands join and quit to enabled IPlayerBase modules.
 * On join it creates the PlayerData if missing, pulls violation data when BUNGEE and
 * SYNCHRONIZE_DATA are both on, clears stale flags, records the join time and then notifies
 * modules. On quit, modules run first and the violation data is sent afterwards.
 */
package me.jumper251.search.listener;

import java.util.concurrent.TimeUnit;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Module;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.listener.listenerbase.IPlayerBase;
import me.jumper251.search.packets.PacketManager;
import me.jumper251.search.packets.types.PacketGetViolationData;
import me.jumper251.search.packets.types.PacketUpdateViolationData;
import me.jumper251.search.packets.utils.ViolationPacketData;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener extends AbstractListener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		if (!PlayerManager.exists(p.getName())) {
			PlayerManager.addPlayer(p.getName());
		}
		
		PlayerData pd = PlayerManager.getPlayerData(p.getName());
		
		if (ConfigManager.BUNGEE && ConfigManager.SYNCHRONIZE_DATA) {
			PacketGetViolationData packet = new PacketGetViolationData(p.getName());
			Object res = PacketManager.send(packet);

			// A null reply leaves the local data unchanged.
			if (res != null) {
				PlayerManager.updatePlayerData(pd, (ViolationPacketData) res);
			}
		}
		
		// The previous join time is read before setJoinTime overwrites it; a 30-hour gap with
		// INVALIDATE_FLAGGS at 24 gives 30 > 24 and resets, while toHours truncates 24h59m to 24,
		// which keeps the flags.
		Long lastjoin = pd.getJoinTime();

		if (lastjoin != null) {
			Long diff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastjoin);
			
			if (diff > ConfigManager.INVALIDATE_FLAGGS) {
				pd.getViolationInfo().reset();
			}
		}

		pd.setJoinTime(System.currentTimeMillis());
		
		if (ConfigManager.UPDATE_NOTIFY) {

			if (SEARCH.updater.isVersionAvailable()) {
				if (pd.hasPermission("search.admin")) {
					p.sendMessage(SEARCH.PREFIX + "An update is available: https://www.spigotmc.org/resources/search-anticheat-1-8-1-12.41295/");
				}
			}
		}

		for (Module module : ModuleManager.modules.values()) {
			if (module.isEnabled() && module instanceof IPlayerBase) {
				((IPlayerBase) module).onJoin(e);
			}
		}

	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {

		for (Module module : ModuleManager.modules.values()) {
			if (module.isEnabled() && module instanceof IPlayerBase) {
				((IPlayerBase) module).onQuit(e);

			}
		}

		if (ConfigManager.BUNGEE && ConfigManager.SYNCHRONIZE_DATA) {

			PlayerData pd = PlayerManager.getPlayerData(e.getPlayer().getName());
			
			// Sent after the modules handle the quit, so it carries the data as they left it.
			PacketUpdateViolationData packet = new PacketUpdateViolationData(pd.getViolationInfo().toPacketData());
			PacketManager.send(packet);
			

		}

	}

}
