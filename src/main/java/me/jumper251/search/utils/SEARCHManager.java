/*
 * Start-up wiring: creates the event listeners, binds the search command and feeds a flag counter
 * to the metrics.
 */
package me.jumper251.search.utils;

import java.util.concurrent.Callable;

import me.jumper251.search.SEARCH;
import me.jumper251.search.commands.SEARCHCommand;
import me.jumper251.search.listener.CombatListener;
import me.jumper251.search.listener.MovementListener;
import me.jumper251.search.listener.PlayerListener;

public class SEARCHManager {

	/**
	 * Read only when the metrics chart is sent, so its value at each submission is what gets
	 * reported.
	 */
	public static int flaggs;

	/**
	 * Only constructors are called here and the instances are not kept.
	 */
	public static void registerEvents() {
		new MovementListener();
		new PlayerListener();
		new CombatListener();
	}

	public static void registerCommands() {
		SEARCH.getInstance().getCommand("search").setExecutor(new SEARCHCommand());
	}

	/**
	 * SEARCH.metrics must be set before this runs; the supplier reads flaggs again at each
	 * submission rather than copying it now.
	 */
	public static void addMetrics() {
		SEARCH.metrics.addCustomChart("flaggs", new Callable<Integer>() {
			@Override
			public Integer call() {
				return flaggs;
			}
		});
	}
}
