package me.jumper251.search.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jumper251.search.SEARCH;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LaggUtils {

	/**
	 * 300 one-second samples make five minutes of history per list.
	 */
	private static final int MAX_RECORDS = 300;

	public static List<Double> tpsRecords = new ArrayList<>();
	public static HashMap<String, List<Integer>> pingRecords = new HashMap<>();

	// Samples the TPS and every online player's ping once a second, keeping the last 5 minutes
	public static void startTimer() {
		Bukkit.getScheduler().runTaskTimer(SEARCH.getInstance(), new Runnable() {
			@Override
			public void run() {
				add(tpsRecords, getTPS());
				for (Player p : Bukkit.getOnlinePlayers()) {
					PlayerData pd = PlayerManager.getPlayerData(p.getName());
					// A player with no data counts as unknown ping (-1) and gets no sample.
					int ping = pd != null ? pd.getPing() : -1;
					if (ping < 0) continue;
					// Keyed by name; entries are never removed, so players who left keep their old
					// samples.
					if (!pingRecords.containsKey(p.getName())) pingRecords.put(p.getName(), new ArrayList<>());
					add(pingRecords.get(p.getName()), ping);
				}
			}
		}, 0L, 20L);
	}

	private static <T> void add(List<T> list, T value) {
		list.add(value);
		// Drops the oldest so no list grows past MAX_RECORDS; remove(0) shifts the rest.
		if (list.size() > MAX_RECORDS) list.remove(0);
	}

	public static double getTPS() {
		return SEARCH.tpsTask.getTPS();
	}

	/*
	 * One point per 25 ms of ping over 100 ms plus four per tick of TPS under 20, each rounded down (unknown ping: 0).
	 * Ping 175 or TPS 19.25 give 3; 40 needs e.g. ping 1100, TPS 10, or ping 600 at TPS 15.
	 */
	public static int getLagPoints(int ping, double tps) {
		return Math.max(0, ping - 100) / 25 + (int) (Math.max(0, 20 - tps) * 4);
	}

	public static String getStringTPS(double tps) {
		// Rounded to two places: 19.456 shows as §a19.46. Green from 18, yellow from 15, else red.
		return (tps >= 18 ? "§a" : tps >= 15 ? "§e" : "§c") + Math.round(tps * 100) / 100.0;
	}

	public static String getPingString(int ping) {
		// Green under 100 ms, yellow under 250, red otherwise.
		if (ping < 0) return "§7Unknown";
		return (ping < 100 ? "§a" : ping < 250 ? "§e" : "§c") + ping + "ms";
	}
}
