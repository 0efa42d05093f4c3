/*
 * Declares the violation-log storage operations, pairing blocking calls with async variants that
 * report through a Consumer, and gives subclasses one shared executor for the async work.
 */
package me.jumper251.search.database.utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.ViolationLog;
import me.jumper251.search.utils.Consumer;

public abstract class DatabaseService {

	/**
	 * A cached pool starts a thread when no idle one is free and reuses idle ones, so simultaneous
	 * async calls do not wait in a queue.
	 */
	protected ExecutorService pool = Executors.newCachedThreadPool();

	// CREATE TABLES
	public abstract void createLogTable();

	// (A)SYNC QUERIES
	public abstract void logAdd(String name, String hacktype, int strikes, double vll, int avgPing, double avgTps);

	public abstract int getLastID(String name);

	public abstract void getLastIDAsync(final String name, final Consumer<Integer> consumer);

	public abstract ViolationLog getViolationLog(final int id);

	public abstract void getViolationLogAsync(final int id, final Consumer<ViolationLog> consumer);

	public abstract void addAsyncLog(final String name, final String hacktype, final int strikes, final double vll, final int avgPing, final double avgTps, Consumer<Result> consumer);

	public abstract void addAsyncLog(final PlayerData pd, final ModuleType type);
	
	/**
	 * The consumer receives the id of the row just inserted, as looked up after the insert.
	 */
	public abstract void addAsyncLogGetID(final PlayerData pd, final ModuleType type, Consumer<Integer> consumer);

	public abstract List<ViolationLog> logGetAllByName(String name);

	public abstract void getPlayerLogs(String name, Consumer<List<ViolationLog>> consumer);



}
