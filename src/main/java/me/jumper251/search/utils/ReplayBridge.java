/*
 * Optional link to a replay plug-in that records flagged players. initiateBridge must run first:
 * until it finds the replay classes every other method does nothing. startReplay records a player
 * under a temporary name, stopReplay ends it and may save it under the violation id, and
 * cleanupReplays deletes temporary recordings left from before.
 */
package me.jumper251.search.utils;

import java.util.Arrays;
import java.util.HashMap;

import me.jumper251.replay.filesystem.saving.ReplaySaver;
import me.jumper251.replay.replaysystem.Replay;
import me.jumper251.search.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ReplayBridge {

	// Recordings run under this prefix until a logged flag saves them as search_<id>
	private static final String TEMP = "search_tmp_";

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static ReplayBridge instance = new ReplayBridge();

	/**
	 * Stays false until initiateBridge finds the replay classes.
	 */
	private boolean enabled;
	/**
	 * Active recordings by player name; at most one per player.
	 */
	private HashMap<String, Replay> replays = new HashMap<>();

	public static ReplayBridge getInstance() {
		return instance;
	}

	public void initiateBridge() {
		try {
			Class.forName("me.jumper251.replay.replaysystem.Replay");
			enabled = true;
		} catch (ClassNotFoundException e) {
			enabled = false;
		}
	}

	public void cleanupReplays() {
		if (!enabled) return;
		for (String name : ReplaySaver.getReplays()) {
			// Only names with the temporary prefix are deleted; saved ones named search_<id> are
			// kept.
			if (name.startsWith(TEMP)) ReplaySaver.delete(name);
		}
	}

	public synchronized void startReplay(String name) {
		// Does nothing while a recording for this name is already running, so repeated strikes
		// keep the first recording.
		if (!enabled || !ConfigManager.CREATE_REPLAY || replays.containsKey(name)) return;
		Player p = Bukkit.getPlayer(name);
		// An offline or unknown player starts nothing.
		if (p != null) replays.put(name, new Replay(TEMP + name, Arrays.asList(p)));
	}

	public synchronized void stopReplay(String name, boolean save, int id) {
		// Removed before stopping, so a second stop for the same player returns at once.
		Replay replay = replays.remove(name);
		if (replay == null) return;
		// The temporary name is swapped for search_<id> just before a saved stop; an unsaved stop
		// keeps the temporary name.
		if (save) replay.setName("search_" + id);
		replay.stop(save);
	}
}
