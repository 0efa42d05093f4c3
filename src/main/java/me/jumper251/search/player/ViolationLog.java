/*
 * Records one flag event for a module with the counters at that time; ViolationInfo.flag uses id
 * -1 when the log is not stored and the database id otherwise.
 */
package me.jumper251.search.player;

import java.sql.Timestamp;

import me.jumper251.search.anticheat.types.ModuleType;

public class ViolationLog {

	private String name;
	private ModuleType type;
	/**
	 * avgPing and avgTps are -1 when no samples existed; highest is a double though ViolationInfo
	 * passes an int.
	 */
	private int strikes, avgPing, id;
	private double highest, avgTps;

	private Timestamp date;

	public ViolationLog(int id, String name, ModuleType type, int strikes, double highest, int avgPing, double avgTps, Timestamp date) {
		this.name = name;
		this.type = type;
		this.strikes = strikes;
		this.highest = highest;
		this.avgPing = avgPing;
		this.avgTps = avgTps;
		this.date = date;
		this.id = id;
	}

	public int getAvgPing() {
		return avgPing;
	}

	public double getAvgTps() {
		return avgTps;
	}

	public Timestamp getDate() {
		return date;
	}

	public double getHighest() {
		return highest;
	}

	public String getName() {
		return name;
	}

	public int getStrikes() {
		return strikes;
	}

	public ModuleType getType() {
		return type;
	}

	public int getId() {
		return id;
	}

}
