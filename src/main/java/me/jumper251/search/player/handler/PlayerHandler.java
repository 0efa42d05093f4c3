/*
 * Keeps a static list of IPlayerHandler hooks and asks them in registration order whether a player
 * may skip a module.
 */
package me.jumper251.search.player.handler;

import java.util.ArrayList;
import java.util.List;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerData;

public class PlayerHandler {

	/**
	 * Only grows: handlers are never removed, and registering the same handler twice adds it
	 * twice.
	 */
	private static List<IPlayerHandler> handlers = new ArrayList<>();

	public static void registerHandler(IPlayerHandler handler) {
		handlers.add(handler);
	}

	/**
	 * True when any registered handler lets the player bypass the module.
	 */
	public static boolean canBypass(PlayerData pd, ModuleType type) {
		for (IPlayerHandler handler : handlers) {
			if (handler.canBypass(pd, type)) return true;
		}
		// With no handlers registered, no player can bypass.
		return false;
	}

}
