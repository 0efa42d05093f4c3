/*
 * Keeps one PlayerData per name in a shared static map; addPlayer replaces any existing entry with
 * a fresh one, dropping its violation state.
 */
package me.jumper251.search.player;

import java.util.HashMap;

import me.jumper251.search.packets.utils.ViolationPacketData;

public class PlayerManager {

	public static HashMap<String, PlayerData> playerData = new HashMap<>();

	public static void addPlayer(String name) {
		playerData.put(name, new PlayerData(name));
	}

	public static PlayerData getPlayerData(String name) {
		if (!playerData.containsKey(name)) {
			return null;
		}
		return playerData.get(name);
	}

	public static boolean exists(String name) {
		return playerData.containsKey(name);
	}

	/**
	 * Installs the snapshot's maps themselves into the ViolationInfo, so later strikes change
	 * those same maps.
	 */
	public static void updatePlayerData(PlayerData pd, ViolationPacketData data) {
		ViolationInfo vli = pd.getViolationInfo();
		vli.updateHighest(data.getHighest());
		vli.setFlagged(data.getFlagged());
		vli.updateLastStriked(data.getLastStriked());
		vli.setStrikes(data.getStrikes());
		vli.setPingRecord(data.getPingRecord());
		vli.setTpsRecord(data.getTpsRecord());
	}

}
