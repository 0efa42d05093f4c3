package me.jumper251.search;

import java.util.HashMap;

import me.jumper251.search.database.DatabaseRegistry;
import me.jumper251.search.player.ActionManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationLog;
import me.jumper251.search.player.handler.IActionHandler;
import me.jumper251.search.player.handler.IPlayerHandler;
import me.jumper251.search.player.handler.PlayerHandler;

/**
 * Static entry points for other plugins. Each call forwards to the manager that owns the data.
 */
public class SEARCHAPI {

	/**
	 * Custom action handling
	 * @param handler
	 */
	public static void registerActionHandler(IActionHandler handler) {
		ActionManager.registerHandler(handler);
	}
	
	/**
	 * Custom player handling
	 * @param handler
	 */
	public static void registerPlayerHandler(IPlayerHandler handler) {
		PlayerHandler.registerHandler(handler);
	}
	
	/**
	 * Get Player Data
	 * @param player
	 * @return
	 */
	public static PlayerData getPlayerData(String player) {
		return PlayerManager.getPlayerData(player);
	}
	
	
	/**
	 * Get the last ID from database
	 * @param table
	 * @return
	 */
	public static int getLastID(String table) {
		// Goes straight through to the active database service, so it depends on a database having
		// been set up in DatabaseRegistry.
		return DatabaseRegistry.getDatabase().getService().getLastID(table);
	}
	
	
	/**
	 * Executes the current stored Banwave
	 */
	public static void executeBanwave() {
		ActionManager.executeBanwave();
	}
	
	
	/**
	 * Get the current banwave
	 * @return
	 */
	public static HashMap<String, ViolationLog> getBanwave() {
		// Returns the live map held by ActionManager rather than a copy. Changes made by a caller
		// affect what executeBanwave later processes.
		return ActionManager.banwave;
	}
	
	/**
	 * Get the plugin instance
	 * @return
	 */
	public static SEARCH getPlugin() {
		return SEARCH.getInstance();
	}

	
}
