/*
 * Runs the plug-in across a proxy network. setUp packs target/classes into a jar in the proxy's
 * plugins folder, starts the proxy in a child JVM, reads the key the proxy writes, and starts this
 * JVM's server with a bungee config that uses that key. A second game server is started lazily by
 * other() and reused by the first three tests. A daemon thread collects each child JVM's output
 * into a list that waitFor polls. Tests run by @Order and share state: test 4 stops and restarts
 * the proxy, test 5 stops it again, and kill() destroys every child at the end.
 */
package me.jumper251.search;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.hooks.NCPHookManager;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.packets.utils.Encryption;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// The proxy and a second game server run as subprocesses; this JVM's server is the first game server.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProxyTest extends PluginTest {

	/**
	 * NET is wiped on each setUp, so the proxy writes PROXY_CONFIG afresh. Its first line is the
	 * key, followed by port and port_range, as test 4 checks.
	 */
	static final File NET = new File("target/test-run/ProxyTest-net"), PLUGINS = new File(NET, "proxy/plugins"),
			PROXY_CONFIG = new File(PLUGINS, "SEARCHBungee/config.txt");
	/**
	 * Every child JVM started by java() is added here so that kill() can destroy it even when a
	 * test fails midway.
	 */
	static final List<Process> processes = new CopyOnWriteArrayList<>();
	/**
	 * These lists are filled by the reader threads while tests read them, which is why they are
	 * CopyOnWriteArrayList instances.
	 */
	static List<String> proxyOut, otherOut;
	/**
	 * other stays null until other() first runs; the tests use that as a start-once guard.
	 */
	static Process proxy, other;

	@BeforeAll
	static void setUp() throws Exception {
		// Removing the previous run's folders also forces new proxy files and a new key.
		delete(NET);
		PLUGINS.mkdirs();
		Path classes = Paths.get("target/classes");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(PLUGINS, "search.jar")));
				Stream<Path> files = Files.walk(classes)) {
			// The method reference is cast to Iterable so the stream can be walked in a for-each
			// loop. Inside that loop, Files.copy may throw IOException, which a forEach lambda
			// could not.
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Entry names are relative to target/classes and use '/' as zip needs. For
				// example, target/classes/me/jumper251/search/SEARCH.class becomes
				// me/jumper251/search/SEARCH.class.
				zip.putNextEntry(new ZipEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
				Files.copy(f, zip);
			}
		}
		// The proxy must be up before this server starts, because the key comes from the file the
		// proxy writes.
		startProxy();
		// The first line reads key=<value>; splitting on '=' and taking index 1 gives the value.
		// Test 4 shows the value is 16 word characters, so it holds no '='.
		String key = Files.readAllLines(PROXY_CONFIG.toPath()).get(0).split("=")[1];
		// bungee_port 5342 must match the port= line the proxy writes, and the key lets this
		// server talk to the proxy.
		start(ProxyTest.class, "plugins/SEARCH/config.yml", "general:\n  cancel_points: 40\n  invalidate_strikes_min: 200\n"
				+ "  invalidate_flaggs_hours: 12\n  ban_command: ban {name}\n  ban_wave: {enabled: true, interval: 30, broadcast: true,"
				+ " message: '&6{amount} &7players have been banned.'}\n  bungee: {enabled: true, bungee_host: localhost,"
				+ " bungee_port: 5342, key: '" + key + "', broadcast_message: true, synchronize_data: true}\n");
	}

	@AfterAll
	static void kill() {
		// destroyForcibly is used because a child may be blocked waiting on its input.
		processes.forEach(Process::destroyForcibly);
	}

	// The class path of this JVM: the jars only for the proxy, with target/classes for a game server.
	static Process java(List<String> out, boolean plugin, String... args) throws IOException {
		// && binds tighter than ||, so jars always pass. A path ending in classes passes only when
		// plugin is true, and test-classes never does. For example, with plugin false,
		// target/classes is dropped and the proxy loads the plug-in only from search.jar.
		String cp = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.filter(e -> e.endsWith(".jar") || plugin && e.endsWith("classes") && !e.endsWith("test-classes"))
				.collect(Collectors.joining(File.pathSeparator));
		// The child uses the same java binary as this JVM.
		List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout so that one reader thread sees both.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		processes.add(p);
		// The thread appends each output line as it arrives and ends when the child closes its
		// output.
		Thread t = new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines().forEach(out::add));
		// As a daemon, a reader still blocked on a live child does not keep this JVM alive.
		t.setDaemon(true);
		t.start();
		return p;
	}

	static void startProxy() throws Exception {
		proxyOut = new CopyOnWriteArrayList<>();
		// The proxy is given the plugins folder path as its only argument.
		proxy = java(proxyOut, false, "net.md_5.bungee.StandInProxy", PLUGINS.getPath());
		// The proxy is ready once the plug-in logs "[SEARCH] Finished".
		waitFor(proxyOut, "[SEARCH] Finished");
	}

	// A game server in its own JVM and folder, with this server's config.yml, whose op player runs the lines
	static Process server(String folder, List<String> out, String op, String lines) throws Exception {
		File config = new File(NET, folder + "/plugins/SEARCH/config.yml");
		config.getParentFile().mkdirs();
		// Copying this server's config gives the child the same bungee key and host. Files.copy
		// throws if the target exists, so each folder name can start a server only once per run.
		Files.copy(new File(SEARCH.getInstance().getDataFolder(), "config.yml").toPath(), config.toPath());
		// server.folder points the child at its own folder under NET, and op names the player.
		Process p = java(out, true, "-Dserver.folder=" + new File(NET, folder), "org.bukkit.craftbukkit.v1_9_R2.CraftServer", op);
		// The lines go to the child's stdin. flush pushes them out now rather than when the buffer
		// fills.
		p.getOutputStream().write(lines.getBytes());
		p.getOutputStream().flush();
		return p;
	}

	static void other() throws Exception {
		// Tests 1 to 3 all call this, and only the first call starts the server.
		if (other != null) return;
		otherOut = new CopyOnWriteArrayList<>();
		other = server("other", otherOut, "Alex", "search info Alex\n");
		waitFor(otherOut, "[SEARCH] Finished");
	}

	static void waitFor(List<String> out, String text) throws InterruptedException {
		// Output is polled every 50 ms for up to 300 tries, about 15 seconds.
		for (int i = 0; i < 300 && !has(out, text); i++) Thread.sleep(50);
		assertTrue(has(out, text), text + " not in " + out);
	}

	static boolean has(List<String> out, String text) {
		return out.stream().anyMatch(l -> l.contains(text));
	}

	static boolean listens(int port) {
		// A connection that opens means something listens on the port. It is closed at once by
		// try-with-resources.
		try (Socket s = new Socket("localhost", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void fly(CraftPlayer p, double vl) {
		// The NoCheatPlus survival-fly failure with level vl is run through server.sync, as the
		// plug-in's flag handling expects.
		server.sync(() -> NCPHookManager.fail(CheckType.MOVING_SURVIVALFLY, p, vl));
	}

	@Test
	@Order(1)
	void job49_strikesSavedOnQuitAreBackOnJoinElsewhere() throws Exception {
		CraftPlayer alex = player("Alex");
		// Alex's strikes must be stored when he quits here so the other server can show them for
		// "search info Alex".
		fly(alex, 100);
		server.quit(alex);
		other();
		// The expected two strikes at level 100 match ServerTest's FlyNCP result for the same
		// level.
		waitFor(otherOut, "FlyNCP: Strikes: 2 ViolationLevel: 100");
	}

	@Test
	@Order(2)
	void job47_handshakeGivesEachServerAFreePort() throws Exception {
		// This server handshook first, so it got 5400, the low end of port_range 5400:5900.
		assertEquals(5400, ConfigManager.PORT);
		assertTrue(listens(5400));
		// The same message is sent differently each time, and one changed on the way is refused
		byte[] a = Encryption.encrypt("handshake"), b = Encryption.encrypt("handshake");
		assertFalse(Arrays.equals(a, b));
		assertEquals("handshake", Encryption.decrypt(a));
		// b.length / 2 picks a byte in the middle, and XOR 1 flips its lowest bit.
		b[b.length / 2] ^= 1;
		assertThrows(GeneralSecurityException.class, () -> Encryption.decrypt(b));
		other();
		// The second server to handshake gets the next port, 5401.
		assertTrue(listens(5401));
	}

	@Test
	@Order(3)
	void job48_noticesAndBanwaveReachBothServers() throws Exception {
		other();
		CraftPlayer sam = staff("Sam"), bob = player("Bob");
		// Action BAN makes Bob's flag at level 2500 put him into the banwave that Sam later runs.
		config("modules.FlyNCP.action", "BAN");
		fly(bob, 2500);
		await(() -> sent(sam, 0).stream().anyMatch(m -> m.contains("Suspicious movement: \u00a76Bob")));
		waitFor(otherOut, "Suspicious movement: Bob");
		// The flagged player himself gets no notice.
		assertFalse(sent(bob, 0).stream().anyMatch(m -> m.contains("Suspicious")));
		command(sam, "search bw run");
		for (CraftPlayer p : Arrays.asList(sam, bob))
			await(() -> sent(p, 0).stream().anyMatch(m -> m.contains("1 \u00a77players have been banned.")));
		waitFor(otherOut, "1 players have been banned.");
	}

	@Test
	@Order(4)
	void job46_proxyFilesOnceListenerUntilStop() throws Exception {
		List<String> config = Files.readAllLines(PROXY_CONFIG.toPath());
		// The key is exactly 16 word characters.
		assertTrue(config.get(0).matches("key=\\w{16}"), config.toString());
		assertEquals(Arrays.asList("port=5342", "port_range=5400:5900"), config.subList(1, 3));
		assertTrue(new File(PLUGINS, "SEARCHBungee/bungeecords.json").isFile());
		assertTrue(listens(5342));
		// Closing the proxy's stdin stops it. The checks that follow expect exit code 0, a
		// disabling message and a closed port 5342.
		proxy.getOutputStream().close();
		assertEquals(0, proxy.waitFor());
		assertTrue(has(proxyOut, "Disabling SEARCH Anticheat (Bungee)"));
		assertFalse(listens(5342));
		startProxy();
		// A restart keeps the config unchanged, which shows the files are written only once.
		assertEquals(config, Files.readAllLines(PROXY_CONFIG.toPath()));
		assertTrue(listens(5342));
	}

	@Test
	@Order(5)
	void proxyDown_startAndJoinKeepLocalData() throws Exception {
		// Test 4 left the proxy running, so it is stopped the same way before the servers start
		// without it.
		if (proxy.isAlive()) {
			proxy.getOutputStream().close();
			proxy.waitFor();
		}
		List<String> out = new CopyOnWriteArrayList<>();
		// Closing stdin right after the line still lets the server start and answer "search info
		// Carl" with no proxy.
		server("down", out, "Carl", "search info Carl\n").getOutputStream().close();
		waitFor(out, "Information about Carl");
		CraftPlayer dan = staff("Dan");
		fly(dan, 150);
		server.quit(dan);
		// Dan's level 150 is expected as 3 strikes, still there after quitting and rejoining with
		// the proxy down.
		assertTrue(command(staff("Dan"), "search info Dan").contains("\u00a7eFlyNCP\u00a77: Strikes: \u00a763 \u00a77ViolationLevel: \u00a76150"));
	}
}
