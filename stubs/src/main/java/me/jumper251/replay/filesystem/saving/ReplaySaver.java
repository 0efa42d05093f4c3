// Stand-in for the replay plug-in's ReplaySaver, written for this project's tests: a saved replay is a text file
// <name>.replay in folder (start and end time in ms, then one player name a line).
package me.jumper251.replay.filesystem.saving;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.jumper251.replay.replaysystem.Replay;

public class ReplaySaver {

	public static File folder = new File("plugins/Replays");

	private static File file(String name) {
		return new File(folder, name + ".replay");
	}

	public static boolean exists(String name) {
		return file(name).isFile();
	}

	public static Replay load(String name) {
		if (!exists(name)) return null;
		try {
			List<String> lines = Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8);
			return new Replay(name, Long.parseLong(lines.get(0)), Long.parseLong(lines.get(1)), new ArrayList<>(lines.subList(2, lines.size())));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void save(Replay replay) {
		List<String> lines = new ArrayList<>();
		lines.add(String.valueOf(replay.getStart()));
		lines.add(String.valueOf(replay.getEnd()));
		lines.addAll(replay.getPlayers());
		try {
			folder.mkdirs();
			Files.write(file(replay.getName()).toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void delete(String name) {
		file(name).delete();
	}

	public static List<String> getReplays() {
		List<String> names = new ArrayList<>();
		String[] files = folder.list();
		if (files != null) {
			for (String f : files) {
				if (f.endsWith(".replay")) names.add(f.substring(0, f.length() - 7));
			}
		}
		return names;
	}
}
