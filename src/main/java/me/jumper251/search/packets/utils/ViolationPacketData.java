/*
 * Carries one player's violation state as a Serializable snapshot: ViolationInfo.toPacketData
 * fills it with its own live maps, and PlayerManager.updatePlayerData installs its maps into
 * another player's ViolationInfo. The object keeps the given maps as they are and its getters
 * return them unchanged, so until it is serialized it shares them with the ViolationInfo that
 * built it.
 */
package me.jumper251.search.packets.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import me.jumper251.search.anticheat.types.ModuleType;

public class ViolationPacketData implements Serializable {

	/**
	 * Java deserialization rejects data written with a different value here.
	 */
	private static final long serialVersionUID = 4189258154294789440L;

	private HashMap<ModuleType, Integer> strikes;
	private HashMap<ModuleType, Integer> highest;
	private HashMap<ModuleType, Long> lastStriked;
	private HashMap<ModuleType, List<Double>> tpsRecord;
	private HashMap<ModuleType, List<Integer>> pingRecord;
	private List<ModuleType> flagged;

	private String name;

	public ViolationPacketData(String name, HashMap<ModuleType, Integer> strikes, HashMap<ModuleType, Integer> highest,
			HashMap<ModuleType, Long> lastStriked, HashMap<ModuleType, List<Double>> tpsRecord,
			HashMap<ModuleType, List<Integer>> pingRecord, List<ModuleType> flagged) {
		this.name = name;
		this.strikes = strikes;
		this.highest = highest;
		this.lastStriked = lastStriked;
		this.tpsRecord = tpsRecord;
		this.pingRecord = pingRecord;
		this.flagged = flagged;
	}

	public List<ModuleType> getFlagged() {
		return flagged;
	}

	public HashMap<ModuleType, Integer> getHighest() {
		return highest;
	}

	public HashMap<ModuleType, Long> getLastStriked() {
		return lastStriked;
	}

	public String getName() {
		return name;
	}

	public HashMap<ModuleType, List<Integer>> getPingRecord() {
		return pingRecord;
	}

	public HashMap<ModuleType, Integer> getStrikes() {
		return strikes;
	}

	public HashMap<ModuleType, List<Double>> getTpsRecord() {
		return tpsRecord;

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Lists only modules that have a strike count; each line looks like
		// name:[strikes=3;vl=5;flag=true], with vl 0 when no highest value is stored.
		for (ModuleType type : strikes.keySet()) {
			int strike = strikes.get(type);
			int vl = highest.containsKey(type) ? highest.get(type) : 0;
			boolean flag = flagged.contains(type);
			sb.append(type.getName() + ":[strikes=" + strike + ";vl=" + vl + ";flag=" + flag + "]" + "\n");
		}

		return sb.toString();
	}

}
