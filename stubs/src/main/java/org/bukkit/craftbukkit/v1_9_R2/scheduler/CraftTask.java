// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

class CraftTask implements BukkitTask, Runnable {
	final CraftScheduler scheduler;
	final int id;
	final Plugin plugin;
	final Runnable task;
	final boolean sync;
	final long period;
	long nextRun;
	volatile boolean cancelled;

	CraftTask(CraftScheduler scheduler, int id, Plugin plugin, Runnable task, boolean sync, long nextRun, long period) {
		this.scheduler = scheduler;
		this.id = id;
		this.plugin = plugin;
		this.task = task;
		this.sync = sync;
		this.nextRun = nextRun;
		this.period = period;
	}

	@Override
	public void run() {
		try {
			task.run();
		} catch (Throwable t) {
			// Exceptions go to standard output here, where CraftBukkit logs them through the
			// owning plugin's logger.
			System.out.println("Task #" + id + " for " + plugin.getName() + " generated an exception");
			t.printStackTrace();
		}
	}

	@Override
	public int getTaskId() {
		return id;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		scheduler.cancelTask(id);
	}
}
