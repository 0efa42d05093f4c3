// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

// One tick thread at 20 ticks a second runs the sync tasks; async tasks run on a pool when due
public class CraftScheduler implements BukkitScheduler {
	private final List<CraftTask> tasks = new ArrayList<>();
	private int ids;
	private long currentTick;
	private volatile Thread primaryThread;
	public final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "Server thread");
		t.setDaemon(true);
		return primaryThread = t;
	});
	private final ExecutorService asyncPool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "Craft Scheduler Thread");
		t.setDaemon(true);
		return t;
	});

	public CraftScheduler() {
		// A daemon thread of its own ticks every 50 ms, unlike CraftBukkit, where the server's
		// main loop drives the heartbeat.
		mainThread.scheduleAtFixedRate(this::mainThreadHeartbeat, 50, 50, TimeUnit.MILLISECONDS);
	}

	public boolean isPrimaryThread() {
		return Thread.currentThread() == primaryThread;
	}

	private void mainThreadHeartbeat() {
		List<CraftTask> due = new ArrayList<>();
		synchronized (this) {
			currentTick++;
			for (CraftTask task : new ArrayList<>(tasks)) {
				if (task.nextRun > currentTick) continue;
				due.add(task);
				if (task.period > 0) task.nextRun = currentTick + task.period;
				else tasks.remove(task);
			}
		}
		for (CraftTask task : due) {
			if (task.cancelled) continue;
			if (task.sync) task.run();
			else asyncPool.execute(task);
		}
	}

	private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
		// A null or disabled plugin throws IllegalArgumentException here, not CraftBukkit's
		// IllegalPluginAccessException.
		if (plugin == null || !plugin.isEnabled()) throw new IllegalArgumentException("Plugin attempted to register task while disabled");
		CraftTask task = new CraftTask(this, ++ids, plugin, runnable, sync, currentTick + Math.max(1, delay), period);
		tasks.add(task);
		return task;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, true, 0, -1);
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(plugin, task, false, 0, -1);
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, true, delay, -1);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		// Any period below 1 becomes 1, so -5 repeats every tick; CraftBukkit maps only 0 to 1 and
		// anything below -1 to -1, which runs once.
		return schedule(plugin, task, true, delay, Math.max(1, period));
	}

	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, false, delay, Math.max(1, period));
	}

	@Override
	public synchronized void cancelTask(int taskId) {
		tasks.removeIf(t -> t.id == taskId && (t.cancelled = true));
	}

	@Override
	public synchronized void cancelTasks(Plugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin && (t.cancelled = true));
	}

	public void shutdown() {
		mainThread.shutdown();
		asyncPool.shutdownNow();
	}
}
