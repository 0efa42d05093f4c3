/*
 * Integration tests for what happens once a player is flagged: the configured actions, ban waves,
 * violation rows in MySQL, replay recordings, lag cancelling strikes and strike expiry. Each test
 * sets the FlyNCP module's strikes and action, then raises NoCheatPlus survival-fly failures for
 * fresh players and checks the player state, staff messages, console commands and database rows.
 * The replay folder is prepared before the plug-in starts, and the SQL credentials match those
 * lastId connects with.
 */
package me.jumper251.search;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.hooks.NCPHookManager;
import me.jumper251.replay.filesystem.saving.ReplaySaver;
import me.jumper251.replay.replaysystem.Replay;
import me.jumper251.replay.replaysystem.replaying.ReplayHelper;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.config.CustomActionsConfig;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActionsTest extends PluginTest {

	/**
	 * The module under test; failures are raised as NoCheatPlus survival-fly checks.
	 */
	static final ModuleType FLY = ModuleType.FLY_NCP;
	/**
	 * Start of the kick text, followed by the violation id and "]"; with logging off the id shows
	 * as -1, with logging on it is the row id in search_vl.
	 */
	static final String KICK = "Illegal client modifications §e[";
	/**
	 * Staff player whose received messages are checked for notices.
	 */
	static CraftPlayer staff;

	@BeforeAll
	static void setUp() throws Exception {
		// The replay folder, with a leftover recording and a saved replay, from before the start
		ReplaySaver.folder = new File("target/test-run/ActionsTest-replays");
		delete(ReplaySaver.folder);
		// A temporary-prefixed leftover that start-up cleanup must delete, and a saved replay it
		// must keep; both are checked in replays().
		ReplaySaver.save(new Replay("search_tmp_Old", 1, 2, Arrays.asList("Old")));
		ReplaySaver.save(new Replay("search_7", 1, 2, Arrays.asList("Old")));
		// Started after the files exist, so the plug-in's start-up cleanup sees them.
		start(ActionsTest.class);
		server.sync(() -> {
			// The same user, database and password that lastId and the connection-killing step in
			// violationLog use.
			ConfigManager.sqlCfg.set("username", "search");
			ConfigManager.sqlCfg.set("database", "search");
			ConfigManager.sqlCfg.set("password", "search");
		});
		staff = staff("Mod");
	}

	// FlyNCP flags at the given strikes with the given action; one strike per 50 VL
	static void use(boolean log, int strikes, String action) {
		server.sync(() -> {
			ConfigManager.configCfg.set("modules.FlyNCP.strikes", strikes);
			ConfigManager.configCfg.set("modules.FlyNCP.action", action);
		});
		config("general.log_violations", log);
	}

	/**
	 * Run on the server thread, as the hook expects.
	 */
	static void fail(CraftPlayer p, double vl) {
		server.sync(() -> NCPHookManager.fail(CheckType.MOVING_SURVIVALFLY, p, vl));
	}

	static ViolationInfo vi(CraftPlayer p) {
		return PlayerManager.getPlayerData(p.getName()).getViolationInfo();
	}

	/**
	 * Sets only the action, so strikes and logging stay as use() left them; 50 VL is one strike,
	 * which flags when strikes is 1.
	 */
	static CraftPlayer flag(String name, String action) {
		config("modules.FlyNCP.action", action);
		CraftPlayer p = player(name);
		fail(p, 50);
		return p;
	}

	/**
	 * Highest logged id for the name; with no rows MAX gives one NULL row, which getInt reads as
	 * 0. Errors are rethrown unchecked so await lambdas can call this.
	 */
	static int lastId(String name) {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost/search", "search", "search");
				PreparedStatement st = c.prepareStatement("SELECT MAX(id) FROM search_vl WHERE name=?")) {
			st.setString(1, name);
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean has(List<String> list, String part) {
		// Substring match, since messages carry colour codes and extra text around the part
		// checked.
		return list.stream().anyMatch(s -> s.contains(part));
	}

	@Test // Job 36: NONE, RESET, RESET_KICK, KICK with kick_notify, BAN by the console, CUSTOM list
	void actions() throws InterruptedException {
		use(false, 1, "NONE");
		CraftPlayer none = flag("NoneGuy", "NONE");
		// NONE leaves the player online, flagged, with the strike kept.
		assertTrue(none.isOnline() && vi(none).isFlagged(FLY) && vi(none).getStrikes(FLY) == 1);
		// Given in lower case: the test expects the name to work the same as RESET.
		CraftPlayer reset = flag("ResetGuy", "reset");
		assertTrue(reset.isOnline() && !vi(reset).isFlagged(FLY) && vi(reset).getStrikes(FLY) == 0);
		CraftPlayer resetKick = flag("ResetKickGuy", "RESET_KICK");
		// The kick runs on a later tick, so the test waits for it.
		await(() -> !resetKick.isOnline());
		assertEquals(0, vi(resetKick).getStrikes(FLY));
		// Taken before the kick, so the staff notice it sends falls after this index.
		int from = staff.getMessages().size();
		CraftPlayer kick = flag("KickGuy", "KICK");
		await(() -> !kick.isOnline());
		// Logging is off, so the id in the kick text is -1.
		assertEquals(KICK + "-1]", kick.getKickReason());
		assertTrue(vi(kick).isFlagged(FLY));
		assertTrue(sent(staff, from).contains(SEARCH.PREFIX2 + "§6KickGuy §7has been kicked for §cillegal client modifications."));
		CraftPlayer ban = flag("BanGuy", "BAN");
		// A ban only dispatches a console command; the test server does not disconnect the player.
		assertTrue(ban.isOnline());
		assertTrue(server.getConsoleCommands().contains("ban BanGuy " + KICK + "-1]"));
		// {name} and {id} are filled in and &e becomes §e, as the expected commands below show.
		server.sync(() -> CustomActionsConfig.cfg.set("actions.punish", Arrays.asList("warn {name} &e[{id}]", "jail {name}")));
		flag("CustomGuy", "punish");
		assertTrue(server.getConsoleCommands().containsAll(Arrays.asList("warn CustomGuy §e[-1]", "jail CustomGuy")));
	}

	@Test // Job 37: with ban_wave.enabled the ban is queued until /search bw run; staff notice or broadcast
	void banwave() {
		use(false, 1, "BAN");
		config("general.ban_wave.enabled", true);
		// The finally block turns ban waves off again so later tests ban at once.
		try {
			CraftPlayer p = flag("WaveGuy", "BAN");
			// Queued only: no ban command yet.
			assertFalse(has(server.getConsoleCommands(), "ban WaveGuy"));
			assertTrue(has(command(staff, "search bw list"), "WaveGuy"));
			int from = p.getMessages().size();
			List<String> out = command(staff, "search bw run");
			assertTrue(has(server.getConsoleCommands(), "ban WaveGuy"));
			String msg = "§61 §7players have been banned for §cillegal client modifications.";
			assertTrue(out.contains(SEARCH.PREFIX2 + msg));
			// Without broadcast the flagged player gets no message from the run.
			assertEquals(0, p.getMessages().size() - from);
			assertTrue(has(command(staff, "search bw list"), "There are no players in the banwave."));

			config("general.ban_wave.broadcast", true);
			flag("WaveGuy2", "BAN");
			command(staff, "search bw run");
			assertTrue(has(server.getConsoleCommands(), "ban WaveGuy2"));
			// With broadcast on, a player on the server, here the earlier flagged one, receives
			// the ban-wave message.
			assertTrue(sent(p, from).contains("§c§lSEARCH §7§l» §r§7" + msg));
		} finally {
			config("general.ban_wave.enabled", false);
		}
	}

	@Test // Jobs 38, 12, 5: a logged flag writes a row whose id is in the kick message; check and info -all read it
	void violationLog() throws Exception {
		use(true, 1, "KICK");
		CraftPlayer p = player("LogGuy");
		// 60 VL is one strike, which flags with strikes 1 and is logged with VL 60.0.
		fail(p, 60);
		await(() -> !p.isOnline());
		// Read after the kick, by which time the row has been written.
		int id = lastId("LogGuy");
		assertEquals(KICK + id + "]", p.getKickReason());

		int from = staff.getMessages().size();
		// The command answers at once; the result arrives later, hence the await.
		assertTrue(command(staff, "search check " + id).contains(SEARCH.PREFIX + "SEARCHing for results, ID: §e" + id));
		await(() -> has(sent(staff, from), "§eLogGuy§7: Module: §6FlyNCP §7: Strikes: §61§7 VL: §660.0 "));
		assertEquals(Collections.singletonList(SEARCH.PREFIX + "§cID is in an invalid format."), command(staff, "search check 1x"));

		int at = staff.getMessages().size();
		command(staff, "search info LogGuy -all");
		await(() -> has(sent(staff, at), "§e FlyNCP§7: ID: §6" + id + "§7 Date: §6"));

		// The plug-in's link is killed: the next flag opens it again and writes its row
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost/search", "search", "search");
				PreparedStatement st = c.prepareStatement("SELECT ID FROM information_schema.PROCESSLIST WHERE USER=? AND ID <> CONNECTION_ID()")) {
			st.setString(1, "search");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				PreparedStatement kill = c.prepareStatement("KILL ?");
				kill.setLong(1, rs.getLong(1));
				kill.execute();
			}
		}
		CraftPlayer again = player("LogGuy2");
		fail(again, 60);
		await(() -> !again.isOnline());
		int next = lastId("LogGuy2");
		// A larger id shows a new row was written after the reconnect.
		assertTrue(next > id);
		assertEquals(KICK + next + "]", again.getKickReason());
	}

	@Test // Jobs 40, 14: recording from the first strike, saved as search_<id> on a logged flag, leftovers gone; watch plays it
	void replays() throws Exception {
		// Checked before anything else here: the leftover was deleted at start-up and the saved
		// replay kept.
		assertFalse(ReplaySaver.exists("search_tmp_Old"));
		assertTrue(ReplaySaver.exists("search_7"));
		// Two strikes needed, so the first failure starts a recording and the second flags and
		// saves it.
		use(true, 2, "NONE");
		config("general.create_replay", true);
		CraftPlayer p = player("ReplayGuy");
		fail(p, 50);
		// The pause keeps the between timestamp after the recording's start.
		Thread.sleep(20);
		long between = System.currentTimeMillis();
		fail(p, 50);
		await(() -> ReplaySaver.exists("search_" + lastId("ReplayGuy")));
		int id = lastId("ReplayGuy");
		Replay replay = ReplaySaver.load("search_" + id);
		assertEquals(Arrays.asList("ReplayGuy"), replay.getPlayers());
		// The saved recording covers the time between both failures.
		assertTrue(replay.getStart() < between && replay.getEnd() >= between);

		List<String> out = command(staff, "search watch " + id);
		assertEquals(SEARCH.PREFIX + "Loading Replay, ID: §e" + id, out.get(0));
		// The watch command opened a replay session for the staff player with this replay.
		assertEquals(replay.getName(), ((Replay) ReplayHelper.replaySessions.get("Mod")).getName());
	}

	@Test // Job 42: lag points at or over cancel_points (40) add no strike
	void lagStopsStrikes() {
		use(false, 10, "NONE");
		CraftPlayer p = player("LagGuy");
		// Ping 1100 gives (1100 - 100) / 25 = 40 lag points before any TPS share, reaching the
		// cancel level, so the 100 VL adds no strike.
		p.getHandle().ping = 1100;
		fail(p, 100);
		assertEquals(0, vi(p).getStrikes(FLY));
		p.getHandle().ping = 20;
		fail(p, 100);
		// With ping 20 the same 100 VL adds two strikes, one per 50.
		assertEquals(2, vi(p).getStrikes(FLY));
	}

	@Test // Job 43: strikes restart after invalidate_strikes_min (200); data reset on a join over 12 h after the last
	void expiry() {
		use(false, 10, "NONE");
		CraftPlayer p = player("OldGuy");
		ViolationInfo vi = vi(p);
		// 100 VL gives 2 strikes.
		fail(p, 100);
		vi.setLastStriked(FLY, System.currentTimeMillis() - 199 * 60000L);
		// The last strike was 199 minutes ago, under the limit, so this adds a third.
		fail(p, 50);
		assertEquals(3, vi.getStrikes(FLY));
		vi.setLastStriked(FLY, System.currentTimeMillis() - 201 * 60000L);
		// At 201 minutes the count restarts, and this failure leaves 1.
		fail(p, 50);
		assertEquals(1, vi.getStrikes(FLY));

		long hour = 3600000L;
		// Joined twelve and a half hours ago: after rejoining, the strike is still there.
		PlayerManager.getPlayerData("OldGuy").setJoinTime(System.currentTimeMillis() - 12 * hour - hour / 2);
		server.quit(p);
		p = player("OldGuy");
		// vi was taken before quitting, so the same ViolationInfo must survive the rejoin and be
		// cleared in place.
		assertEquals(1, vi.getStrikes(FLY));
		// Joined thirteen hours ago: after rejoining, the strikes are cleared.
		PlayerManager.getPlayerData("OldGuy").setJoinTime(System.currentTimeMillis() - 13 * hour);
		server.quit(p);
		player("OldGuy");
		assertEquals(0, vi.getStrikes(FLY));
	}
}
