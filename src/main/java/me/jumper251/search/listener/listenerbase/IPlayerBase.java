/*
 * Lets a module react to a player joining and leaving the server.
 */
package me.jumper251.search.listener.listenerbase;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public interface IPlayerBase {

	void onJoin(PlayerJoinEvent e);

	void onQuit(PlayerQuitEvent e);

}
