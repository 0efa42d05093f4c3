/*
 * Measures server ticks per second: a task run every tick stamps the time into a ring of the last
 * 100 ticks, and getTPS derives the rate from the oldest and newest stamps.
 */
package me.jumper251.search.utils;

import me.jumper251.search.SEARCH;

import org.bukkit.scheduler.BukkitRunnable;

public class TPSTask extends BukkitRunnable {

	private final long[] ticks = new long[100];
	private int count;

	public TPSTask(SEARCH plugin) {
		runTaskTimer(plugin, 1L, 1L);
	}

	@Override
	public void run() {
		// count keeps growing; taken modulo the array length it points to the slot for this tick,
		// overwriting the oldest stamp.
		ticks[count++ % ticks.length] = System.nanoTime();
	}

	// Ticks per second over the last (up to) 100 ticks, at most 20
	public double getTPS() {
		int n = Math.min(count, ticks.length);
		// With fewer than two stamps there is no interval yet, so a full 20 is reported.
		if (n < 2) return 20;
		long newest = ticks[(count - 1) % ticks.length], oldest = ticks[(count - n) % ticks.length];
		// 100 stamps spanning 5.5 s give 99 / 5.5 = 18; max(1, ...) keeps the divisor above zero.
		return Math.min(20, (n - 1) * 1e9 / Math.max(1, newest - oldest));
	}
}
