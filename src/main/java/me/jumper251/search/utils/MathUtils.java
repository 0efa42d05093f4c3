/*
 * Small numeric helpers for averages of recorded samples, integer checks and horizontal distance
 * between locations.
 */
package me.jumper251.search.utils;

import java.util.List;

import org.bukkit.Location;

public class MathUtils {

	public static int getAverageInt(List<Integer> list) {
		// An empty or null list gives -1, not 0, so callers can tell that no data was recorded.
		if (list == null || list.isEmpty()) return -1;
		// The sum is a long so many large values cannot overflow; the division truncates, so [1,
		// 2] averages to 1.
		long sum = 0;
		for (int i : list) sum += i;
		return (int) (sum / list.size());
	}

	public static double getAverageDouble(List<Double> list) {
		// Unlike getAverageInt, an empty or null list gives 0 here.
		if (list == null || list.isEmpty()) return 0;
		double sum = 0;
		for (double d : list) sum += d;
		return sum / list.size();
	}

	public static boolean isInt(String s) {
		try {
			// Integer.parseInt also throws NumberFormatException for null, so null gives false.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// Squared horizontal distance
	public static double getXZ(Location a, Location b) {
		double x = a.getX() - b.getX(), z = a.getZ() - b.getZ();
		// Left squared to avoid a square root; compare it against the square of a distance, e.g.
		// 25 for 5 blocks.
		return x * x + z * z;
	}
}
