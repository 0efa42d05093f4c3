package me.jumper251.search.player.handler;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerData;

/**
 * Lets another plug-in exempt players from a module.
 */
public interface IPlayerHandler {

	/**
	 * Return true to exempt; one handler saying true is enough.
	 */
	boolean canBypass(PlayerData pd, ModuleType type);

}
