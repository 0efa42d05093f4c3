/*
 * Tests how the plug-in turns NoCheatPlus check failures, reported on the server thread through
 * NCPHookManager.fail, into strikes on its own modules, flags them with a staff notice and applies
 * the configured action. The shared detect helper runs one check through the whole sequence: a
 * remainder, an amount below one strike, reaching the module's default strike count, and a failure
 * after the flag. Other tests cover the Improbable exemptions, high ping, the bypass permission
 * and the Global module, which counts flags of other modules. One server and one staff player
 * serve every test, so each test uses its own player names and reads only the staff messages sent
 * after an index it records.
 */
package me.jumper251.search;

import static fr.neatmonster.nocheatplus.checks.CheckType.*;
import static me.jumper251.search.anticheat.types.ModuleType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.hooks.NCPHookManager;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class NCPModulesTest extends PluginTest {

	/**
	 * Joined once for the whole class, so its message list keeps growing across tests.
	 */
	static CraftPlayer staff;

	@BeforeAll
	static void setUp() throws Exception {
		start(NCPModulesTest.class);
		staff = staff("Staff");
	}

	// NoCheatPlus reports the failure on the server thread
	static boolean fail(CheckType c, CraftPlayer p, double vl) {
		return server.sync(() -> NCPHookManager.fail(c, p, vl));
	}

	static ViolationInfo vi(CraftPlayer p) {
		return PlayerManager.getPlayerData(p.getName()).getViolationInfo();
	}

	// Each `per` VL is one strike (remainder dropped, less adds nothing); the module's strikes flag with its message
	// to staff; once flagged nothing more is added and the failure is left to NoCheatPlus (false).
	static CraftPlayer detect(CheckType c, ModuleType m, int per, String message) {
		// The player name comes from the module, so every detect run starts from a fresh player
		// with no strikes.
		CraftPlayer p = player(m.getName() + "Cheat");
		ViolationInfo v = vi(p);
		// With per = 50, 149 VL gives 149 / 50 = 2 strikes and the 49 left over is dropped, while
		// the highest value keeps the full 149; ping and TPS are averaged for each module.
		assertTrue(fail(c, p, 3 * per - 1));
		assertEquals(2, v.getStrikes(m));
		assertEquals(3 * per - 1, v.getHighest(m));
		assertEquals(20, v.getAveragePing(m));
		assertTrue(v.getAverageTps(m) > 15);
		// 49 VL is under one strike, so the count stays at 2 even though the call still returns
		// true.
		assertTrue(fail(c, p, per - 1));
		assertEquals(2, v.getStrikes(m));
		assertFalse(v.isFlagged(m));
		// Two strikes are already counted, so per * (needed - 2) VL lands exactly on the default
		// strike count. The message count taken here keeps the check to the notice that this call
		// produces.
		int needed = m.getDefaultStrikes(), before = staff.getMessages().size();
		assertTrue(fail(c, p, per * (needed - 2)));
		assertTrue(v.isFlagged(m));
		assertEquals(needed, v.getStrikes(m));
		List<String> notice = sent(staff, before);
		assertTrue(notice.stream().anyMatch(s -> CraftServer.strip(s).contains(message + p.getName())), notice::toString);
		// Once flagged, ten strikes' worth of VL adds nothing and the call returns false.
		assertFalse(fail(c, p, per * 10));
		assertEquals(needed, v.getStrikes(m));
		return p;
	}

	@Test
	@DisplayName("Job 16: FlyNCP, 50 VL a strike, action KICK")
	void fly() throws InterruptedException {
		config("modules.FlyNCP.action", "KICK");
		int from = staff.getMessages().size();
		CraftPlayer p = detect(MOVING_SURVIVALFLY, FLY_NCP, 50, "Suspicious movement: ");
		// The action is put back to NONE after the flag; the kick comes from another thread and is
		// awaited afterwards.
		config("modules.FlyNCP.action", "NONE");
		await(() -> !p.isOnline());
		assertEquals("Illegal client modifications §e[-1]", p.getKickReason());
		// The notice, with the player's ping, comes before the kick notice
		List<String> told = sent(staff, from);
		assertTrue(CraftServer.strip(told.get(0)).contains("Suspicious movement: FlyNCPCheat Ping/TPS(20ms/"), told::toString);
		assertTrue(told.get(1).contains("has been kicked"), told::toString);
	}

	@Test
	@DisplayName("Job 17: AttackFrequencyNCP, 5 VL a strike")
	void attackFrequency() {
		// detect returns the flagged player, and this module is expected not to kick it.
		assertNull(detect(NET_ATTACKFREQUENCY, ATTACKFREQUENCY_NCP, 5, "Attackfrequency (MultiAura): ").getKickReason());
	}

	@Test
	@DisplayName("Job 18: FightSpeedNCP, 3 VL a strike")
	void fightSpeed() {
		assertNull(detect(FIGHT_SPEED, FIGHT_SPEED_NCP, 3, "Combat Speed: ").getKickReason());
	}

	@Test
	@DisplayName("Job 19: FlyingFrequencyNCP, 6 VL a strike")
	void flyingFrequency() {
		assertNull(detect(NET_FLYINGFREQUENCY, FLYINGFREQUENCY_NCP, 6, "Flyingfrequency: ").getKickReason());
	}

	@Test
	@DisplayName("Job 20: NukerNCP, 4 VL a strike")
	void nuker() {
		assertNull(detect(BLOCKINTERACT_SPEED, NUKER_NCP, 4, "Speed interaction (Nuker): ").getKickReason());
	}

	@Test
	@DisplayName("Job 21: ImprobableNCP, 10 VL a strike")
	void improbable() {
		assertNull(detect(COMBINED_IMPROBABLE, IMPROBABLE_NCP, 10, "Improbable action: ").getKickReason());
	}

	@Test
	@DisplayName("Job 21: creative mode, a snowball or splash potion in hand leave Improbable to NoCheatPlus")
	void improbableExempt() {
		CraftPlayer p = player("Thrower");
		p.setGameMode(GameMode.CREATIVE);
		// Creative mode alone exempts the player: 100 VL adds nothing and the failure goes back to
		// NoCheatPlus.
		assertFalse(fail(COMBINED_IMPROBABLE, p, 100));
		p.setGameMode(GameMode.SURVIVAL);
		p.getInventory().setItemInOffHand(new ItemStack(Material.SNOW_BALL));
		assertFalse(fail(COMBINED_IMPROBABLE, p, 100));
		// The off hand is cleared first, so the splash potion in the main hand is tested as an
		// exemption on its own.
		p.getInventory().setItemInOffHand(null);
		p.getInventory().setItemInMainHand(new ItemStack(Material.SPLASH_POTION));
		assertFalse(fail(COMBINED_IMPROBABLE, p, 100));
		assertEquals(0, vi(p).getStrikes(IMPROBABLE_NCP));
		p.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));
		// With a sword in hand the same 100 VL counts: 100 / 10 gives 10 strikes.
		assertTrue(fail(COMBINED_IMPROBABLE, p, 100));
		assertEquals(10, vi(p).getStrikes(IMPROBABLE_NCP));
	}

	@Test
	@DisplayName("Jobs 16-21: at cancel_points of lag the failure adds nothing and is left to NoCheatPlus; NukerNCP has no lag rule")
	void lag() {
		CraftPlayer p = player("Lagger");
		// A ping of 1100 ms makes every module that has a lag rule skip the failure.
		p.getHandle().ping = 1100;
		for (CheckType c : new CheckType[] { MOVING_SURVIVALFLY, NET_ATTACKFREQUENCY, FIGHT_SPEED, NET_FLYINGFREQUENCY, COMBINED_IMPROBABLE })
			assertFalse(fail(c, p, 60), c.name());
		// NukerNCP ignores ping. 60 VL at 4 a strike gives 15 strikes, and the loop below expects
		// zero for every other module.
		assertTrue(fail(BLOCKINTERACT_SPEED, p, 60));
		for (ModuleType t : ModuleType.values()) assertEquals(t == NUKER_NCP ? 15 : 0, vi(p).getStrikes(t), t.name());
	}

	@Test
	@DisplayName("Job 16: a player with search.bypass.flyncp gets no strike, NoCheatPlus' actions cancelled")
	void bypass() {
		CraftPlayer p = player("Bypasser");
		p.setPermission("search.bypass.flyncp", true);
		// 5000 VL is 100 strikes' worth at 50 a strike, yet the call returns true, which cancels
		// NoCheatPlus' actions, and nothing is recorded.
		assertTrue(fail(MOVING_SURVIVALFLY, p, 5000));
		assertEquals(0, vi(p).getStrikes(FLY_NCP));
		assertFalse(vi(p).isFlagged(FLY_NCP));
	}

	@Test
	@DisplayName("Job 35: Global, a strike per flag of another module, BAN at 4")
	void global() {
		CraftPlayer p = player("Repeater");
		ViolationInfo v = vi(p);
		// Each failure flags its module at once: 100 / 5, 60 / 3 and 120 / 6 each give 20 strikes,
		// and each flag adds one Global strike.
		fail(NET_ATTACKFREQUENCY, p, 100);
		fail(FIGHT_SPEED, p, 60);
		fail(NET_FLYINGFREQUENCY, p, 120);
		assertEquals(3, v.getStrikes(GLOBAL));
		assertFalse(v.isFlagged(GLOBAL));
		// After three flags, no ban command has been sent to the console.
		assertFalse(server.getConsoleCommands().stream().anyMatch(s -> s.startsWith("ban Repeater")));
		// 200 / 4 gives 50 strikes and flags NukerNCP. This is the fourth flag, so Global reaches
		// 4 and the ban runs as a console command.
		fail(BLOCKINTERACT_SPEED, p, 200);
		assertTrue(v.isFlagged(GLOBAL));
		assertTrue(server.getConsoleCommands().contains("ban Repeater Illegal client modifications §e[-1]"), server.getConsoleCommands()::toString);
	}
}
