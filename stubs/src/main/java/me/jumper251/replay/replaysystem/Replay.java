// Stand-in for the replay plug-in's Replay, written for this project's tests: records which players and from when to when.
package me.jumper251.replay.replaysystem;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

import me.jumper251.replay.filesystem.saving.ReplaySaver;
import me.jumper251.replay.replaysystem.replaying.ReplayHelper;

public class Replay {

	private String name;
	private final List<String> players;
	private final long start;
	private long end;

	public Replay(String name, List<Player> players) {
		this.name = name;
		this.players = new ArrayList<>();
		for (Player p : players) this.players.add(p.getName());
		this.start = System.currentTimeMillis();
	}

	public Replay(String name, long start, long end, List<String> players) {
		this.name = name;
		this.players = players;
		this.start = start;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPlayers() {
		return players;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public void stop(boolean save) {
		end = System.currentTimeMillis();
		if (save) ReplaySaver.save(this);
	}

	public void play(Player watcher) {
		// Only records the session and sends a summary; nothing is replayed.
		ReplayHelper.replaySessions.put(watcher.getName(), this);
		watcher.sendMessage("\u00a78[\u00a73Replay\u00a78] \u00a77Playing \u00a7e" + name + "\u00a77: " + String.join(", ", players)
				+ ", " + (end - start) / 1000 + "s");
	}
}
