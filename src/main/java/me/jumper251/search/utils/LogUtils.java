/*
 * Writes console lines with a plug-in prefix and plain-text reports. createReportFile writes one
 * timestamped UTF-8 file in the plug-in's reports folder: for a player, the name, ping and
 * violation data; for null, the current TPS with its recorded average, heap use, active modules
 * and each known player's violation data.
 */
package me.jumper251.search.utils;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;

public class LogUtils {

	public static void log(String message) {
		System.out.println("[SEARCH] " + message);
	}

	public static String createReportFile(PlayerData pd) {
		File folder = new File(SEARCH.getInstance().getDataFolder(), "reports");
		// The result of mkdirs is ignored; if the folder cannot be made, opening the writer fails
		// and is caught below.
		folder.mkdirs();
		// A null player gives a file named server_ followed by the time to the second.
		File file = new File(folder, (pd != null ? pd.getName() : "server") + "_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".txt");

		try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
			if (pd != null) {
				w.println("Player: " + pd.getName());
				w.println("Ping: " + pd.getPing());
				w.print(pd.getViolationInfo().toPacketData());
			} else {
				Runtime rt = Runtime.getRuntime();
				w.println("TPS: " + LaggUtils.getTPS() + " (Average: " + MathUtils.getAverageDouble(LaggUtils.tpsRecords) + ")");
				// Heap in use as a percentage of the heap currently allocated, not the maximum:
				// total 200 MB with 50 MB free gives 150 * 100 / 200 = 75.
				w.println("RAM usage: " + (rt.totalMemory() - rt.freeMemory()) * 100L / rt.totalMemory() + "%");
				w.println("Active modules: " + ModuleManager.getActiveModules());
				for (PlayerData data : PlayerManager.playerData.values()) {
					w.println();
					w.println(data.getName() + ":");
					w.print(data.getViolationInfo().toPacketData());
				}
			}
		} catch (Exception e) {
			// Errors are logged, not thrown, and the path below is returned either way.
			log("Could not write report: " + e);
		}
		return file.getPath();
	}
}
