package me.jumper251.search.player.handler;

import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.ViolationLog;

/**
 * What KICK and BAN actions do; another plug-in can register its own through SEARCHAPI.
 */
public interface IActionHandler {

	/**
	 * Implementations choose their own thread; the default moves work to the main thread.
	 */
	void onKick(PlayerData pd, ViolationLog log);

	void onBan(PlayerData pd, ViolationLog log);

}
