// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
	/**
	 * quitMessage is ignored; Bukkit keeps it for getQuitMessage.
	 */
	public PlayerQuitEvent(Player who, String quitMessage) {
		super(who);
	}
}
