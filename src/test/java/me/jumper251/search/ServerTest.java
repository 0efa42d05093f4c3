/*
 * Drives one in-process server with the plug-in through its commands, then checks chat, console
 * output and files. setUp tees System.out into log so out() can search all console text so far. It
 * also serves the version 99.0 from a local HTTP site the Updater is pointed at, and creates a
 * staff player and a plain player Sus whose ping is fixed at 42. The tests share that server, both
 * players and the plug-in's config, so most begin with reset() to clear Sus's violations.
 * stopRunsBanwave stops the server and must run last.
 */
package me.jumper251.search;

import static me.jumper251.search.SEARCH.PREFIX;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.hooks.NCPHookManager;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Module;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.ViolationLog;
import me.jumper251.search.player.handler.DefaultActionHandler;
import me.jumper251.search.player.handler.IActionHandler;
import me.jumper251.search.utils.LaggUtils;
import me.jumper251.search.utils.Metrics;
import me.jumper251.search.utils.SEARCHManager;
import me.jumper251.search.utils.Updater;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Tests run in method-name order. "stopRunsBanwave" sorts after every "job..." name because 's'
 * comes after 'j', so it runs last.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ServerTest extends PluginTest {

	/**
	 * The buffer is never cleared, so out() checks cover everything printed since setUp.
	 */
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static HttpServer site;
	static CraftPlayer staff, sus;
	static File dir;
	/**
	 * The flag is written by the test thread and read in the player handler registered in
	 * job44Api.
	 */
	static volatile boolean bypass;

	@BeforeAll
	static void setUp() throws Exception {
		PrintStream out = System.out;
		// Each byte goes both to log and to the original stdout. The PrintStream autoflushes.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				log.write(b);
				out.write(b);
			}
		}, true));
		// Job 41: a published version other than ours, on this machine
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", x -> {
			// The length 5 matches the five bytes of "99.0\n".
			x.sendResponseHeaders(200, 5);
			x.getResponseBody().write("99.0\n".getBytes());
			x.close();
		});
		site.start();
		// The site was bound to port 0, any free port, so the port is read back. Updater.url is
		// set before start() so the plug-in's update check reaches this site.
		Updater.url = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
		start(ServerTest.class);
		dir = SEARCH.getInstance().getDataFolder();
		staff = staff("Staff");
		sus = player("Sus");
		// The fixed ping shows up as "42ms" in player info and as "Ping: 42" in reports.
		sus.getHandle().ping = 42;
	}

	static String out() {
		// The whole buffer is decoded on each call.
		return new String(log.toByteArray(), StandardCharsets.UTF_8);
	}

	static YamlConfiguration yml(String name) {
		// The file is read fresh from disk on each call, so saves by the plug-in or a test are
		// seen.
		return YamlConfiguration.loadConfiguration(new File(dir, name));
	}

	static void fly(double vl) {
		server.sync(() -> NCPHookManager.fail(CheckType.MOVING_SURVIVALFLY, sus, vl));
	}

	static int strikes() {
		return SEARCHAPI.getPlayerData("Sus").getViolationInfo().getStrikes(ModuleType.FLY_NCP);
	}

	static void reset() {
		command(staff, "search reset Sus");
	}

	// A FlyNCP flag with action BAN and the banwave on
	static void banFlag() {
		// reset() first so strikes start from zero. With the banwave on and action BAN, the flag
		// at level 2500 puts Sus into the banwave, as job13Banwave lists.
		reset();
		config("general.ban_wave.enabled", true);
		config("modules.FlyNCP.action", "BAN");
		fly(2500);
	}

	@Test // Job 1: start
	void job01Start() {
		YamlConfiguration cfg = yml("config.yml");
		// No config is passed to start, so these values are the plug-in's defaults.
		assertEquals(40, cfg.getInt("general.cancel_points"));
		assertEquals(30, cfg.getInt("general.ban_wave.interval"));
		int enabled = 0;
		for (ModuleType t : ModuleType.values()) {
			String m = "modules." + t.getName();
			assertTrue(cfg.contains(m + ".strikes") && cfg.contains(m + ".action"), m);
			// GLOBAL needs strikes and action keys but has no module to compare, so it is skipped
			// after that check.
			if (t == ModuleType.GLOBAL) continue;
			assertEquals(cfg.getBoolean(m + ".enabled"), ModuleManager.getModule(t).isEnabled(), m);
			if (cfg.getBoolean(m + ".enabled")) enabled++;
		}
		assertEquals("localhost", yml("mysql.yml").getString("host"));
		assertFalse(yml("custom_actions.yml").getStringList("actions.example").isEmpty());
		// The startup log must report exactly the number of modules enabled in the config.
		assertTrue(out().contains("[SEARCH] Registered " + enabled + " modules."));
		assertTrue(out().contains("[SEARCH] Finished ("));
	}

	@Test // Job 2: help
	void job02Help() {
		List<String> help = command(staff, "search");
		// The default help has 7 lines, with reload last at index 6.
		assertEquals(7, help.size());
		assertEquals("§6/SEARCH reload §7 - Reloads the configurations", help.get(6));
		config("general.ban_wave.enabled", true);
		config("general.create_replay", true);
		help = command(staff, "search");
		// These settings are restored right away so later tests see the default help.
		config("general.ban_wave.enabled", false);
		config("general.create_replay", false);
		// Enabling both settings appends their two lines after the 7 base lines.
		assertEquals(Arrays.asList("§6/SEARCH bw <List|Run|Remove> §7 - Manages the banwaves", "§6/SEARCH watch <ID> §7 - Watch a recorded replay"), help.subList(7, help.size()));
	}

	@Test // Job 3: server info
	void job03Info() throws Exception {
		// Waiting for a TPS sample lets the TPS line show numbers.
		await(() -> !LaggUtils.tpsRecords.isEmpty());
		List<String> info = command(staff, "search info");
		assertEquals(PREFIX + "Showing information about the Server:", info.get(0));
		// §. accepts any colour code, since the colour depends on the measured TPS.
		assertTrue(info.get(1).matches("§7TPS: §.\\d+\\.\\d+ §8\\(Average: §.\\d+\\.\\d+§8\\)"), info.get(1));
		// The RAM usage is 1 to 3 digits followed by a percent sign.
		assertTrue(info.get(2).matches("§7RAM usage: §6\\d{1,3}%"), info.get(2));
		long active = ModuleManager.modules.values().stream().filter(Module::isEnabled).count();
		assertEquals("§7Active modules: §6" + active, info.get(3));
	}

	@Test // Jobs 4 and 6: player info, reset
	void job04InfoAndReset() throws Exception {
		reset();
		// Waiting until Sus's ping is recorded makes the average read 42ms.
		await(() -> LaggUtils.pingRecords.containsKey("Sus"));
		fly(120);
		// A flag at level 120 gives FlyNCP 2 strikes.
		assertEquals(Arrays.asList(PREFIX + "Information about §eSus", "§7Ping: §6§a42ms §8(Average: §a42ms§8)", "§7§lModules:",
				"§eFlyNCP§7: Strikes: §62 §7ViolationLevel: §6120"), command(staff, "search info Sus"));
		assertEquals(PREFIX + "§aSuccessfully reseted players violation data.", command(staff, "search reset Sus").get(0));
		// After a reset only the title and ping lines remain; the modules section is gone.
		assertEquals(2, command(staff, "search info Sus").size());
		assertEquals(PREFIX + "§cNo entries found.", command(staff, "search info Nobody").get(0));
		assertEquals(PREFIX + "§cNo entries found.", command(staff, "search reset Nobody").get(0));
	}

	@Test // Jobs 7 and 8: modules, toggle
	void job07ModulesAndToggle() {
		reset();
		String line = command(staff, "search modules").get(1);
		// Enabled modules are shown in green (§a) and disabled ones in red (§c).
		for (Module m : ModuleManager.modules.values()) assertTrue(line.contains((m.isEnabled() ? "§a" : "§c") + m.getType().getName() + "§7"));
		assertTrue(line.contains("§aFlyNCP§7"));
		// "flyncp" and later "FlyNCP" both match, so the module name is not case-sensitive.
		assertEquals(PREFIX + "The module has been §cdisabled", command(staff, "search toggle flyncp").get(0));
		assertTrue(command(staff, "search modules").get(1).contains("§cFlyNCP§7"));
		fly(100);
		// A disabled module records no strikes for a flag.
		assertEquals(0, strikes());
		assertEquals(PREFIX + "The module has been §aenabled", command(staff, "search toggle FlyNCP").get(0));
		fly(100);
		assertEquals(2, strikes());
		assertEquals(PREFIX + "§cModule not found.", command(staff, "search toggle Nope").get(0));
	}

	@Test // Jobs 9 and 39: notify, staff notifications
	void job09Notify() {
		CraftPlayer watcher = player("Watcher");
		watcher.setPermission("search.notify", true);
		reset();
		// Message counts are taken before the flag so that only the messages it causes are
		// checked.
		int s = staff.getMessages().size(), w = watcher.getMessages().size(), u = sus.getMessages().size();
		fly(2500);
		assertTrue(sent(staff, s).get(0).startsWith(SEARCH.PREFIX2 + "Suspicious movement: §6Sus §7Ping/TPS§8(§a42ms§8/"));
		// The watcher, who holds only search.notify, gets the notice; the flagged player does not.
		assertEquals(1, sent(watcher, w).size());
		assertEquals(0, sent(sus, u).size());
		assertEquals(PREFIX + "You will no longer receive notifications.", command(staff, "search notify").get(0));
		reset();
		s = staff.getMessages().size();
		fly(2500);
		// With notifications off, staff gets nothing while the watcher's total since w reaches 2.
		assertEquals(0, sent(staff, s).size());
		assertEquals(2, sent(watcher, w).size());
		// Notifications are switched back on to restore the default for later tests.
		assertEquals(PREFIX + "You will now receive notifications.", command(staff, "search notify").get(0));
	}

	@Test // Job 10: reload
	void job10Reload() throws Exception {
		YamlConfiguration cfg = yml("config.yml"), sql = yml("mysql.yml");
		cfg.set("general.log_violations", true);
		cfg.save(new File(dir, "config.yml"));
		// The MySQL credentials are set on disk before "search reload" reads them.
		for (String k : new String[] { "username", "database", "password" }) sql.set(k, "search");
		sql.save(new File(dir, "mysql.yml"));
		assertEquals(PREFIX + "§aConfig files have been reloaded.", command(staff, "search reload").get(0));
		assertTrue(out().contains("[SEARCH] Connected to MySQL database search"));
		// The check command appears in help only while log_violations is on.
		assertTrue(command(staff, "search").contains("§6/SEARCH check <ID> §7 - Checks a Log ID"));
		// log_violations is turned back off so later help output is unchanged.
		config("general.log_violations", false);
	}

	static String report(String line) throws Exception {
		// The answer ends with the log file's path after the italic code §o.
		String answer = command(staff, line).get(0), pre = PREFIX + "Successfully created log file in §o";
		assertTrue(answer.startsWith(pre), answer);
		// substring cuts off the prefix, and the remaining path is read as UTF-8.
		return new String(Files.readAllBytes(new File(answer.substring(pre.length())).toPath()), StandardCharsets.UTF_8);
	}

	@Test // Job 11: report
	void job11Report() throws Exception {
		reset();
		fly(120);
		String text = report("search report");
		assertTrue(text.startsWith("TPS: ") && text.contains("Active modules: "), text);
		// Each player appears as a name line followed by module:[strikes;vl;flag] entries.
		assertTrue(text.contains("Sus:\nFlyNCP:[strikes=2;vl=120;flag=false]"), text);
		assertEquals("Player: Sus\nPing: 42\nFlyNCP:[strikes=2;vl=120;flag=false]\n", report("search report Sus"));
	}

	@Test // Job 13: banwave commands
	void job13Banwave() {
		banFlag();
		assertEquals(Arrays.asList(PREFIX + "Players in banwave:", "§cSus§7"), command(staff, "search bw list"));
		assertEquals(PREFIX + "§aPlayer removed from the banwave.", command(staff, "search bw remove Sus").get(0));
		assertEquals(PREFIX + "§cThere are no players in the banwave.", command(staff, "search bw list").get(0));
		assertEquals(PREFIX + "§cPlayer is not in the banwave.", command(staff, "search bw remove Sus").get(0));
		banFlag();
		int c = server.getConsoleCommands().size();
		assertEquals(PREFIX + "Starting banwave...", command(staff, "search bw run").get(0));
		// Running the wave sends exactly one console command, the ban for Sus.
		assertEquals(Arrays.asList("ban Sus Illegal client modifications §e[-1]"), server.getConsoleCommands().subList(c, server.getConsoleCommands().size()));
		assertTrue(SEARCHAPI.getBanwave().isEmpty());
	}

	@Test // Job 15: sender rules
	void job15Senders() {
		// The console sender is refused, and the refusal text appears in the console log.
		server.dispatchCommand(server.getConsoleSender(), "search");
		assertTrue(out().contains("You must be a player to execute this command."));
		assertEquals(PREFIX + "§cInsufficient permissions", command(sus, "search info").get(0));
		// Only search.command.info is granted, so info works while the bare help command stays
		// refused.
		sus.setPermission("search.command.info", true);
		assertEquals(PREFIX + "Showing information about the Server:", command(sus, "search info").get(0));
		assertEquals(PREFIX + "§cInsufficient permissions", command(sus, "search").get(0));
	}

	@Test // Job 41: update notice
	void job41Update() throws Exception {
		// The test waits until the updater has fetched 99.0 from the local site.
		await(SEARCH.updater::isVersionAvailable);
		CraftPlayer admin = staff("Admin"), joe = player("Joe");
		// A staff player joining after an update is found gets the notice as his first message;
		// Joe, not staff, gets none.
		assertTrue(admin.getMessages().get(0).startsWith(PREFIX + "An update is available: https://"));
		assertTrue(joe.getMessages().stream().noneMatch(m -> m.contains("update")));
	}

	@Test // Job 44: SEARCHAPI
	void job44Api() {
		List<String> got = new ArrayList<>();
		// A custom handler receives the ban instead of the console; the check on the console
		// command count confirms no command was run.
		SEARCHAPI.registerActionHandler(new IActionHandler() {
			public void onKick(PlayerData pd, ViolationLog l) {
			}

			public void onBan(PlayerData pd, ViolationLog l) {
				got.add(l.getName() + " " + l.getType() + " " + l.getStrikes());
			}
		});
		int c = server.getConsoleCommands().size();
		banFlag();
		assertEquals(ModuleType.FLY_NCP, SEARCHAPI.getBanwave().get("Sus").getType());
		server.sync(SEARCHAPI::executeBanwave);
		// The default handler is put back before the assertions, so later tests get console bans
		// even if these checks fail.
		SEARCHAPI.registerActionHandler(new DefaultActionHandler());
		// A flag at level 2500 gives 50 strikes.
		assertEquals(Arrays.asList("Sus FLY_NCP 50"), got);
		assertEquals(c, server.getConsoleCommands().size());
		assertTrue(SEARCHAPI.getBanwave().isEmpty());

		// The handler returns true only while bypass is set, only for FLY_NCP and only for Sus's
		// data, and that exempts Sus from strikes.
		SEARCHAPI.registerPlayerHandler((pd, type) -> bypass && type == ModuleType.FLY_NCP && pd == SEARCHAPI.getPlayerData("Sus"));
		reset();
		// The flag is set only around one fly call. The next call, with bypass off, must count
		// again.
		bypass = true;
		fly(100);
		bypass = false;
		assertEquals(0, strikes());
		fly(100);
		assertEquals(2, strikes());
		assertTrue(Arrays.asList(server.getPluginManager().getPlugins()).contains(SEARCHAPI.getPlugin()));
	}

	@Test // Job 45: metrics
	@SuppressWarnings("unchecked")
	void job45Metrics() throws Exception {
		// Action NONE means the flag is only counted, not punished.
		config("modules.FlyNCP.action", "NONE");
		reset();
		int before = SEARCHManager.flaggs;
		fly(2500);
		assertEquals(before + 1, SEARCHManager.flaggs);
		// Reflection reads Metrics' private charts map to call the "flaggs" chart directly.
		Field f = Metrics.class.getDeclaredField("charts");
		f.setAccessible(true);
		// The chart must report the same counter that SEARCHManager.flaggs holds.
		assertEquals(before + 1, ((Map<String, Callable<Integer>>) f.get(SEARCH.metrics)).get("flaggs").call());
	}

	@Test // Job 1: stop runs the pending banwave (last test; the server is then gone)
	void stopRunsBanwave() {
		banFlag();
		int c = server.getConsoleCommands().size();
		// Stopping the server must run the pending banwave set up by banFlag.
		server.stop();
		List<String> cmds = server.getConsoleCommands();
		// server is set to null so that nothing uses the stopped server afterwards.
		server = null;
		// The local update site is stopped with no delay.
		site.stop(0);
		assertEquals(Arrays.asList("ban Sus Illegal client modifications §e[-1]"), cmds.subList(c, cmds.size()));
	}
}
