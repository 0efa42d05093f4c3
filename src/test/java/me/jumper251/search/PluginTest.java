package me.jumper251.search;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.jumper251.search.config.ConfigManager;

import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;

/**
 * Starts the plug-in once per test class in the stand-in server, in target/test-run/<class>.
 */
public abstract class PluginTest {

	protected static CraftServer server;

	/** files: pairs of a path in the server folder and its text, written before the start. */
	protected static void start(Class<?> test, String... files) throws Exception {
		// One folder per class, emptied first so that files from an earlier run don't carry over.
		File folder = new File("target/test-run/" + test.getSimpleName());
		delete(folder);
		// files must come in pairs; an odd count overruns the array at files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			File file = new File(folder, files[i]);
			// Creates the parent folders of nested paths such as plugins/x/config.yml.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		server = CraftServer.start(folder);
	}

	@AfterAll
	static void stopServer() {
		// null when start() threw before the server came up.
		if (server != null) server.stop();
	}

	/**
	 * Children are deleted first because File.delete fails on a folder that isn't empty; a missing
	 * folder lists as null.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) for (File f : files) delete(f);
		file.delete();
	}

	protected static CraftPlayer staff(String name) {
		return server.join(name, true);
	}

	protected static CraftPlayer player(String name) {
		return server.join(name, false);
	}

	/** Runs the command as the player and gives back what it was sent. */
	protected static List<String> command(CraftPlayer p, String line) {
		int before = p.getMessages().size();
		p.performCommand(line);
		return sent(p, before);
	}

	protected static List<String> sent(CraftPlayer p, int from) {
		List<String> list = p.getMessages();
		// Copied because subList is a view that later messages would change.
		return new ArrayList<>(list.subList(from, list.size()));
	}

	/** Sets a config.yml value and copies the settings into ConfigManager, as a reload does. */
	protected static void config(String path, Object value) {
		server.sync(() -> {
			// Set and reload run in one server task, so a module never reads the new value
			// half-applied.
			ConfigManager.configCfg.set(path, value);
			ConfigManager.loadData();
		});
	}

	/** Waits up to five seconds for an answer that comes from another thread. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// 100 tries of 50 ms is 5 s; the condition is checked once more after the last sleep.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
	}
}
