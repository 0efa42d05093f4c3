/*
 * Integration tests for the combat modules: Reach, Autoclicker, Killaura, FrontEntity and
 * InventoryAction. Each test creates fresh players, drives damage, interact or inventory events on
 * the server thread or feeds fake client packets through ProtocolLibrary, and then checks strikes,
 * the highest value, the flagged state, staff notices and the packets players received. Packet and
 * message counts are taken before acting, so only what a test itself caused is compared.
 */
package me.jumper251.search;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

class CombatModulesTest extends PluginTest {

	/**
	 * Staff player whose messages are searched for module notices.
	 */
	static CraftPlayer mod;

	@BeforeAll
	static void setUp() throws Exception {
		start(CombatModulesTest.class);
		mod = staff("Mod");
	}

	static ViolationInfo vli(CraftPlayer p) {
		return PlayerManager.getPlayerData(p.getName()).getViolationInfo();
	}

	static LivingEntity mob(double x, double z) {
		// Spawned on the server thread at y 64, the players' height.
		return (LivingEntity) server.sync(() -> server.world.spawnEntity(new Location(server.world, x, 64, z), EntityType.ZOMBIE));
	}

	static void hit(CraftPlayer p, LivingEntity target, int times) {
		// One server-thread sync per hit, so each hit is handled separately.
		for (int i = 0; i < times; i++) server.sync(() -> target.damage(1, p));
	}

	static void useEntity(CraftPlayer p, int id) {
		// Fakes a client attack on the entity with the given id, as ProtocolLibrary would receive
		// it.
		PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Client.USE_ENTITY);
		packet.getIntegers().write(0, id);
		ProtocolLibrary.getProtocolManager().receiveClientPacket(p, packet);
	}

	/** Packets of that type delivered to p from packet index from on. */
	static List<PacketContainer> packets(CraftPlayer p, int from, PacketType type) {
		// Everything the test connection sent to p, in order; from indexes into this list.
		List<Object> all = p.getHandle().playerConnection.packets;
		List<PacketContainer> list = new ArrayList<>();
		for (Object o : all.subList(from, all.size())) {
			if (o instanceof PacketContainer && ((PacketContainer) o).getType() == type) list.add((PacketContainer) o);
		}
		return list;
	}

	static List<PacketContainer> spawns(CraftPlayer p, int from) {
		return packets(p, from, PacketType.Play.Server.NAMED_ENTITY_SPAWN);
	}

	static boolean noticed(int from, String text) {
		// Colour codes are stripped so notices can be matched on plain text.
		return sent(mod, from).stream().anyMatch(m -> CraftServer.strip(m).contains(text));
	}

	@Test
	@DisplayName("Job 24: Reach - far hits twice in a row strike and flag, a close hit resets")
	void reach() {
		CraftPlayer p = player("Reacher");
		// Players stand at x 0.5, z 0.5, so far is 5 blocks away and near 2.
		LivingEntity far = mob(5.5, 0.5), near = mob(0.5, -1.5);
		int from = mod.getMessages().size();
		hit(p, far, 1);
		hit(p, near, 1);
		// This far hit follows a near one, so no run of far hits has started yet.
		hit(p, far, 1);
		assertEquals(0, vli(p).getStrikes(ModuleType.REACH));
		hit(p, far, 1);
		// The second far hit in a row gives the first strike, which is not yet enough to flag.
		assertEquals(1, vli(p).getStrikes(ModuleType.REACH));
		assertFalse(vli(p).isFlagged(ModuleType.REACH));
		// counts 3..7 add 1, 2, 2, 3, 3
		hit(p, far, 5);
		// The 1 strike so far plus 1 + 2 + 2 + 3 + 3 makes 12.
		assertEquals(12, vli(p).getStrikes(ModuleType.REACH));
		assertEquals(25, vli(p).getHighest(ModuleType.REACH));
		assertTrue(vli(p).isFlagged(ModuleType.REACH));
		assertTrue(noticed(from, "Combat Reach: Reacher"));
	}

	static void click(CraftPlayer p, Action action, int times) {
		for (int i = 0; i < times; i++) server.sync(() -> Bukkit.getPluginManager().callEvent(
				new PlayerInteractEvent(p, action, null, action == Action.RIGHT_CLICK_BLOCK ? server.world.getBlockAt(0, 63, 1) : null, null)));
	}

	@Test
	@DisplayName("Job 25: Autoclicker - a burst over the threshold is judged by the messenger, block placing and a normal rate are not")
	void autoclicker() throws InterruptedException {
		// Ten strikes needed to flag.
		config("modules.Autoclicker.strikes", 10);
		CraftPlayer fair = player("FairClicker"), cheat = player("Clicker");
		// Holding stone makes the right clicks on a block count as placing, which is not judged.
		fair.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
		int from = mod.getMessages().size();
		// 17 left clicks stay under the threshold.
		click(fair, Action.LEFT_CLICK_AIR, 17);
		click(fair, Action.RIGHT_CLICK_BLOCK, 20);
		click(cheat, Action.LEFT_CLICK_AIR, 20);
		// 20 + 10 left clicks give 30 in one burst, matching the highest value and the notice
		// checked below.
		click(cheat, Action.LEFT_CLICK_BLOCK, 10);
		// The messenger starts 6 s after the plug-in, then judges each window a second after it began
		long end = System.currentTimeMillis() + 10000;
		while (!vli(cheat).isFlagged(ModuleType.AUTOCLICKER) && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(10, vli(cheat).getStrikes(ModuleType.AUTOCLICKER));
		assertEquals(30, vli(cheat).getHighest(ModuleType.AUTOCLICKER));
		assertTrue(vli(cheat).isFlagged(ModuleType.AUTOCLICKER));
		assertTrue(noticed(from, "Autoclicker: Clicker Clicks/s 30&0"));
		// The fair clicker neither gets a strike nor appears in any notice.
		assertEquals(0, vli(fair).getStrikes(ModuleType.AUTOCLICKER));
		assertFalse(noticed(from, "FairClicker"));
	}

	@Test
	@DisplayName("Job 26: Killaura - bots seen by the attacker only, hits on them counted once against the thresholds")
	void killaura() throws InterruptedException {
		CraftPlayer p = player("Aura"), fair = player("FairAura");
		LivingEntity mob = mob(0.5, -1.5);
		// Packet indexes for each player and the staff member's message count, taken before any
		// hit.
		int pFrom = p.getHandle().playerConnection.packets.size(), fairFrom = fair.getHandle().playerConnection.packets.size();
		int modFrom = mod.getHandle().playerConnection.packets.size(), from = mod.getMessages().size();
		hit(p, mob, 2);
		// FrontEntity's three entities are spawned within the hit; the bots follow a tick later
		await(() -> spawns(p, pFrom).size() == 3 + 16);
		// The bots are sent to the attacker only: neither staff nor the other player get spawns.
		assertTrue(spawns(mod, modFrom).isEmpty());
		assertTrue(spawns(fair, fairFrom).isEmpty());
		hit(fair, mob, 2);
		await(() -> spawns(fair, fairFrom).size() == 3 + 16);
		// The first three spawns are the FrontEntity ones; the next 16 are the bots.
		List<PacketContainer> bots = spawns(p, pFrom).subList(3, 19), fairBots = spawns(fair, fairFrom).subList(3, 19);
		// Eight different bots hit: 8 strikes and a result of 8/16.
		for (PacketContainer bot : bots.subList(0, 8)) useEntity(p, bot.getIntegers().read(0));
		// Bot 0 twice and bot 1 once count as two hits, which stays below the thresholds.
		for (int i : new int[] { 0, 0, 1 }) useEntity(fair, fairBots.get(i).getIntegers().read(0));
		await(() -> vli(p).isFlagged(ModuleType.KILLAURA));
		assertEquals(8, vli(p).getStrikes(ModuleType.KILLAURA));
		assertTrue(noticed(from, "Killaura: Aura Result: 8/16"));
		// ended: its bots and FrontEntity's three destroyed
		await(() -> packets(fair, fairFrom, PacketType.Play.Server.ENTITY_DESTROY).size() == 16 + 3);
		// Lets the server thread run once more before the checks below.
		server.sync(() -> {});
		assertFalse(noticed(from, "FairAura"));
		assertEquals(0, vli(fair).getStrikes(ModuleType.KILLAURA));
	}

	@Test
	@DisplayName("Job 27: FrontEntity - hits past the entities count, a hit on one is passed to the real target")
	void frontEntity() throws InterruptedException {
		// All players stand at (0.5, 64, 0.5) facing +z; the other tests' mobs are off this line
		CraftPlayer p = player("Front");
		// Three blocks ahead on the players' facing line, so the front entities fall between.
		LivingEntity mob = mob(0.5, 3.5);
		int pFrom = p.getHandle().playerConnection.packets.size(), from = mod.getMessages().size();
		hit(p, mob, 2);
		List<PacketContainer> front = spawns(p, pFrom).subList(0, 3);
		for (PacketContainer e : front) {
			double z = e.getDoubles().read(2);
			// The third double is z; each entity must lie between player and mob.
			assertTrue(z > 0.5 && z < 3.5, "in front: " + z);
		}
		double health = mob.getHealth();
		// Attacking the middle front entity must damage the real mob by 1 and knock it forward and
		// up.
		useEntity(p, front.get(1).getIntegers().read(0));
		await(() -> mob.getHealth() == health - 1);
		assertTrue(mob.getVelocity().getZ() > 0 && mob.getVelocity().getY() > 0);
		hit(p, mob, 6);
		await(() -> vli(p).isFlagged(ModuleType.FRONT_ENTITY));
		// Six more hits past the entities give 6 strikes and the flag.
		assertEquals(6, vli(p).getStrikes(ModuleType.FRONT_ENTITY));
		assertTrue(noticed(from, "FrontEntity: Front VL: 6"));
	}

	static void invClick(CraftPlayer p) {
		server.sync(() -> Bukkit.getPluginManager().callEvent(new InventoryClickEvent(p.getOpenInventory(), SlotType.CONTAINER, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL)));
	}

	@Test
	@DisplayName("Job 32: InventoryAction - a hit with the inventory open, clicks with none open")
	void inventoryAction() throws InterruptedException {
		CraftPlayer p = player("Inv");
		LivingEntity mob = mob(0.5, -1.5);
		int from = mod.getMessages().size();
		server.sync(() -> p.openInventory(p.getInventory()));
		// The hit right after a click adds nothing.
		invClick(p);
		hit(p, mob, 1);
		assertEquals(0, vli(p).getStrikes(ModuleType.INVENTORY_ACTION));
		Thread.sleep(600);
		hit(p, mob, 1);
		// 600 ms later, with the inventory still open, the hit adds one strike.
		assertEquals(1, vli(p).getStrikes(ModuleType.INVENTORY_ACTION));
		server.sync(p::closeInventory);
		for (int i = 0; i < 4; i++) invClick(p);
		// Each of the four clicks with no inventory open adds one, making 5.
		assertEquals(5, vli(p).getStrikes(ModuleType.INVENTORY_ACTION));
		assertTrue(vli(p).isFlagged(ModuleType.INVENTORY_ACTION));
		assertTrue(noticed(from, "Inventory Action: Inv [Type=ImpossibleClick]"));
	}
}
