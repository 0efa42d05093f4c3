/*
 * Tracks one player's violation counters per module: strikes, highest value, time of last strike,
 * ping and TPS samples, and the modules already flagged. addStrikes accumulates strikes with
 * expiry. flag marks a module once, builds a ViolationLog and hands it to ActionManager, either at
 * once or after the database returns the log's id. Every module flag also feeds one strike into
 * the GLOBAL module, which can flag in turn.
 */
package me.jumper251.search.player;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.database.DatabaseRegistry;
import me.jumper251.search.packets.utils.ViolationPacketData;
import me.jumper251.search.utils.Consumer;
import me.jumper251.search.utils.MathUtils;
import me.jumper251.search.utils.ReplayBridge;
import me.jumper251.search.utils.SEARCHManager;

import org.bukkit.scheduler.BukkitRunnable;

public class ViolationInfo {

	private HashMap<ModuleType, Integer> strikes;
	private HashMap<ModuleType, Integer> highest;
	private HashMap<ModuleType, Long> lastStriked;

	private HashMap<ModuleType, List<Double>> tpsRecord;
	private HashMap<ModuleType, List<Integer>> pingRecord;

	private List<ModuleType> flagged;

	private PlayerData playerData;

	public ViolationInfo(PlayerData playerData) {
		this.playerData = playerData;
		this.strikes = new HashMap<>();
		this.highest = new HashMap<>();
		this.lastStriked = new HashMap<>();
		this.tpsRecord = new HashMap<>();
		this.pingRecord = new HashMap<>();
		this.flagged = new ArrayList<>();
	}

	public int getStrikes(ModuleType type) {
		if (!strikes.containsKey(type)) {
			return 0;
		}
		return strikes.get(type);
	}

	public int getHighest(ModuleType type) {
		if (!highest.containsKey(type)) {
			return 0;
		}
		return highest.get(type);
	}

	/**
	 * A missing entry reads as now, so a first strike sees a gap of zero and never triggers the
	 * expiry in addStrikes.
	 */
	public Long getLastStriked(ModuleType type) {
		if (!lastStriked.containsKey(type)) {
			return System.currentTimeMillis();
		}
		return lastStriked.get(type);
	}

	/**
	 * -1 means no samples, whether the entry is missing or was emptied by clearLagRecords.
	 */
	public int getAveragePing(ModuleType type) {
		if (!pingRecord.containsKey(type)) {
			return -1;
		} else {
			if (pingRecord.get(type).size() > 0) {
				return MathUtils.getAverageInt(pingRecord.get(type));
			}
		}
		return -1;
	}

	public double getAverageTps(ModuleType type) {
		if (!tpsRecord.containsKey(type)) {
			return -1;
		} else {
			if (tpsRecord.get(type).size() > 0) {
				return MathUtils.getAverageDouble(tpsRecord.get(type));
			}
		}
		return -1;
	}

	public boolean hasStrikes() {
		return !strikes.isEmpty();
	}

	/**
	 * Strikes older than INVALIDATE_STRIKES minutes start over, except for GLOBAL; e.g. with 10
	 * and a last strike 12 minutes ago, the count becomes just amount. The time is stored before
	 * counting, and each call asks ReplayBridge to start a replay for the player.
	 */
	public void addStrikes(ModuleType type, int amount) {
		Long last = getLastStriked(type);
		Long time = System.currentTimeMillis();
		Long diff = time - last;
		Long min = TimeUnit.MILLISECONDS.toMinutes(diff);

		if (min >= ConfigManager.INVALIDATE_STRIKES && type != ModuleType.GLOBAL) {
			resetStrikes(type);
		}

		setLastStriked(type, time);

		int curr = getStrikes(type);
		int newStrikes = curr + amount;
		strikes.put(type, newStrikes);

		ReplayBridge.getInstance().startReplay(this.getPlayerData().getName());
	}

	public void resetStrikes(ModuleType type) {
		if (strikes.containsKey(type))
			strikes.remove(type);
	}

	public void resetHighest(ModuleType type) {
		if (highest.containsKey(type))
			highest.remove(type);
	}

	public void setHighest(ModuleType type, int highest) {
		this.highest.put(type, highest);
	}

	public void setLastStriked(ModuleType type, Long last) {
		this.lastStriked.put(type, last);
	}

	/**
	 * Creates the list on first use and appends to the stored list in place afterwards.
	 */
	public void addPingRecord(ModuleType type, int ping) {
		List<Integer> list = new ArrayList<>();
		if (pingRecord.containsKey(type)) {
			list = pingRecord.get(type);
		}

		list.add(ping);
		pingRecord.put(type, list);
	}

	public void addTpsRecord(ModuleType type, double tps) {
		List<Double> list = new ArrayList<>();
		if (tpsRecord.containsKey(type)) {
			list = tpsRecord.get(type);
		}

		list.add(tps);
		tpsRecord.put(type, list);
	}

	public void clearLagRecords(ModuleType type) {
		pingRecord.put(type, new ArrayList<>());
		tpsRecord.put(type, new ArrayList<>());
	}

	/**
	 * Clears every module, and leaves an empty sample list under every module key.
	 */
	public void reset() {
		for (ModuleType type : ModuleType.values()) {
			clearLagRecords(type);
			resetStrikes(type);
			resetHighest(type);
			if (isFlagged(type)) {
				flagged.remove(type);
			}

		}
	}

	public void resetType(ModuleType type) {
		clearLagRecords(type);
		resetStrikes(type);
		resetHighest(type);
		if (isFlagged(type)) {
			flagged.remove(type);
		}
	}

	/**
	 * Acts only the first time a module is flagged. With logging off or the module exempt, the log
	 * gets id -1 and the action runs on the calling thread. Otherwise the log is built inside the
	 * database callback with the counters as they are then, the action is scheduled onto the
	 * server thread with runTask, and stopReplay runs directly in the callback with the stored id.
	 */
	public void flag(ModuleType type) {
		if (!flagged.contains(type)) {
			flagged.add(type);

			if (!ConfigManager.LOG_VIOLATIONS || ConfigManager.doesExemptLog(type.getName())) {
				ViolationLog log = new ViolationLog(-1, getPlayerData().getName(), type, getStrikes(type),
						getHighest(type), getAveragePing(type), getAverageTps(type), new Timestamp(new Date().getTime()));
				ActionManager.performAction(getPlayerData(), ConfigManager.getAction(type.getName()), log);
			} else {

				// The database id of the stored log is passed back asynchronously
				DatabaseRegistry.getDatabase().getService().addAsyncLogGetID(getPlayerData(), type,
						new Consumer<Integer>() {

							@Override
							public void accept(Integer t) {

								ViolationLog log = new ViolationLog(t, getPlayerData().getName(), type,
										getStrikes(type), getHighest(type), getAveragePing(type), getAverageTps(type),
										new Timestamp(new Date().getTime()));

								new BukkitRunnable() {
									public void run() {
										ActionManager.performAction(getPlayerData(), ConfigManager.getAction(type.getName()),
												log);
									}
								}.runTask(SEARCH.getInstance());

									ReplayBridge.getInstance().stopReplay(getPlayerData().getName(), true, log.getId());
							}

						});

			}

			// This recursion ends because a GLOBAL flag skips this block, and flag does nothing
			// for a module already flagged.
			if (type != ModuleType.GLOBAL && !ConfigManager.doesExemptLog(type.getName())) {
				if (ConfigManager.isEnabled(ModuleType.GLOBAL.getName())) {
					addStrikes(ModuleType.GLOBAL, 1);

					if (getStrikes(ModuleType.GLOBAL) >= ConfigManager.getNeededStrikes(ModuleType.GLOBAL.getName()))
						flag(ModuleType.GLOBAL);
				}
			}

			// Checked after the GLOBAL step above, so the list may already include GLOBAL here.
			if (flagged.size() <= 1) {
				SEARCHManager.flaggs++;
			}
		}
	}

	public boolean isFlagged(ModuleType type) {
		return flagged.contains(type);
	}

	public PlayerData getPlayerData() {
		return this.playerData;
	}

	/**
	 * Passes the live maps and list, not copies.
	 */
	public ViolationPacketData toPacketData() {
		return new ViolationPacketData(getPlayerData().getName(), strikes, highest, lastStriked, tpsRecord, pingRecord,
				flagged);
	}

	/**
	 * These setters install the given collections by reference, replacing the current ones.
	 */
	public void setFlagged(List<ModuleType> flagged) {
		this.flagged = flagged;
	}

	public void setPingRecord(HashMap<ModuleType, List<Integer>> pingRecord) {
		this.pingRecord = pingRecord;
	}

	public void updateLastStriked(HashMap<ModuleType, Long> lastStriked) {
		this.lastStriked = lastStriked;
	}

	public void setStrikes(HashMap<ModuleType, Integer> strikes) {
		this.strikes = strikes;
	}

	public void setTpsRecord(HashMap<ModuleType, List<Double>> tpsRecord) {
		this.tpsRecord = tpsRecord;
	}

	public void updateHighest(HashMap<ModuleType, Integer> highest) {
		this.highest = highest;
	}

}
