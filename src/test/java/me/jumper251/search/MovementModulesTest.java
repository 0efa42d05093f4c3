package me.jumper251.search;

import static me.jumper251.search.anticheat.types.ModuleType.GLIDE;
import static me.jumper251.search.anticheat.types.ModuleType.VEHICLE_MOVEMENT;
import static me.jumper251.search.anticheat.types.ModuleType.WATERWALK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

public class MovementModulesTest extends PluginTest {

	/**
	 * Staff account joined once for the whole class, so its messages build up across tests;
	 * caught() searches all of them.
	 */
	static CraftPlayer admin;

	@BeforeAll
	static void setUp() throws Exception {
		start(MovementModulesTest.class);
		admin = staff("Admin");
	}

	/**
	 * Bounds are inclusive on every axis: fill(m, 98, 110, 62, 62, -2, 2) sets 13 x 1 x 5 = 65
	 * blocks.
	 */
	static void fill(Material m, int x1, int x2, int y1, int y2, int z1, int z2) {
		for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) server.world.getBlockAt(x, y, z).setType(m);
	}

	static CraftPlayer at(String name, double x, double y, double z) {
		CraftPlayer p = player(name);
		p.teleport(new Location(server.world, x, y, z));
		return p;
	}

	/**
	 * Looks the player up by name, so it must be called after the player has joined.
	 */
	static ViolationInfo vl(CraftPlayer p) {
		return PlayerManager.getPlayerData(p.getName()).getViolationInfo();
	}

	/**
	 * Moves along x only, each step from the current location: 22 moves of 0.2 go 4.4 blocks.
	 */
	static void walk(CraftPlayer p, int moves, double dx, double dy) {
		for (int i = 0; i < moves; i++) p.move(p.getLocation().add(dx, dy, 0));
	}

	/**
	 * Spawning and mounting run on the server thread through sync.
	 */
	static void ride(CraftPlayer p, EntityType type) {
		server.sync(() -> { server.world.spawnEntity(p.getLocation(), type).setPassenger(p); });
	}

	// The client's vehicle-move packets, rising step by step from y
	static void rise(CraftPlayer p, double y, int packets, double step) {
		// Packet i carries y + i * step, so rise(p, 70, 12, 0.1) sends 70.0 up to 71.1. x and z
		// stay at the player's location.
		for (int i = 0; i < packets; i++) {
			PacketContainer c = new PacketContainer(PacketType.Play.Client.VEHICLE_MOVE);
			c.getDoubles().write(0, p.getLocation().getX()).write(1, y + i * step).write(2, p.getLocation().getZ());
			ProtocolLibrary.getProtocolManager().receiveClientPacket(p, c);
		}
	}

	// Flagged, staff told with the module's message, the action (set to KICK) applied
	static void caught(CraftPlayer p, ViolationInfo v, ModuleType type, String text) throws Exception {
		assertTrue(v.isFlagged(type));
		assertTrue(admin.getMessages().stream().anyMatch(m -> m.contains(text) && m.contains(p.getName())));
		await(() -> p.getKickReason() != null);
		assertFalse(p.isOnline());
	}

	@Test // Job 22: Waterwalk, 23 moves on the surface of still water give 1x7 + 2x7 + 3x3 = 30 strikes
	void waterwalk() throws Exception {
		config("modules.Waterwalk.action", "KICK");
		fill(Material.STATIONARY_WATER, 98, 110, 62, 62, -2, 2);
		CraftPlayer p = at("Walker", 100.5, 63, 0.5);
		ViolationInfo v = vl(p);
		walk(p, 22, 0.2, 0);
		// 27 after 22 moves, and 3 more after the 23rd, which reaches 30 and flags.
		assertEquals(27, v.getStrikes(WATERWALK));
		assertFalse(v.isFlagged(WATERWALK));
		walk(p, 1, 0.2, 0);
		assertEquals(30, v.getStrikes(WATERWALK));
		caught(p, v, WATERWALK, "Waterwalk:");
	}

	@Test // Job 22: swimming at the surface and walking on lily pads add none
	void waterwalkFair() {
		fill(Material.STATIONARY_WATER, 98, 110, 61, 62, 4, 8);
		fill(Material.WATER_LILY, 99, 109, 63, 63, 6, 6);
		CraftPlayer p = at("Swimmer", 100.5, 62.2, 6.5);
		walk(p, 30, 0.2, 0);
		// Onto the lily pads, which lie in row z = 6 at y = 63.
		p.teleport(new Location(server.world, 100.5, 63.015625, 6.5));
		walk(p, 30, 0.2, 0);
		assertEquals(0, vl(p).getStrikes(WATERWALK));
	}

	@Test // Job 23: Glide, 29 falling moves as wide as deep give 10x1 + 10x2 = 30 strikes
	void glide() throws Exception {
		config("modules.Glide.action", "KICK");
		CraftPlayer p = at("Glider", 200.5, 150, 0.5);
		ViolationInfo v = vl(p);
		walk(p, 28, 0.3, -0.1);
		// One short of the 30 in the header; the 29th move adds 2 and flags.
		assertEquals(28, v.getStrikes(GLIDE));
		assertFalse(v.isFlagged(GLIDE));
		walk(p, 1, 0.3, -0.1);
		caught(p, v, GLIDE, "Glide:");
	}

	@Test // Job 23: running off a ledge with gravity, and gliding within 5 s of knockback, add none
	void glideFair() {
		CraftPlayer p = at("Faller", 230.5, 150, 0.5);
		double h = 0.2, dy = 0;
		// The compound assignments update h and dy before each call. The first move is h = 0.182
		// and dy = (0 - 0.08) * 0.98 = -0.0784.
		for (int i = 0; i < 30; i++) walk(p, 1, h *= 0.91, dy = (dy - 0.08) * 0.98);
		// Knockback; the 29 gliding moves below fall within the 5 s after it.
		p.setVelocity(new Vector(0.4, 0.3, 0));
		walk(p, 29, 0.3, -0.1);
		assertEquals(0, vl(p).getStrikes(GLIDE));
	}

	@Test // Job 34: VehicleMovement, a boat rising over air: 12 rising packets give 4x1 + 4x2 + 3 = 15 strikes
	void vehicle() throws Exception {
		config("modules.VehicleMovement.action", "KICK");
		CraftPlayer p = at("Rider", 300.5, 70, 0.5);
		ViolationInfo v = vl(p);
		ride(p, EntityType.BOAT);
		rise(p, 70, 12, 0.1);
		// 12 packets up to 71.1 give 12 strikes, still short of 15.
		assertEquals(12, v.getStrikes(VEHICLE_MOVEMENT));
		assertFalse(v.isFlagged(VEHICLE_MOVEMENT));
		// A 13th rising packet adds 3, reaching 15.
		rise(p, 71.2, 1, 0);
		caught(p, v, VEHICLE_MOVEMENT, "Entity=BOAT");
	}

	@Test // Job 34: a boat rising on water adds none; a horse needs 10 rising packets, not a boat's 4
	void vehicleFair() {
		fill(Material.STATIONARY_WATER, 328, 332, 61, 62, -2, 2);
		CraftPlayer p = at("Sailor", 330.5, 62.6, 0.5);
		ride(p, EntityType.BOAT);
		// 20 packets from 62.3 by 0.05, up to 63.25, all over water.
		rise(p, 62.3, 20, 0.05);
		assertEquals(0, vl(p).getStrikes(VEHICLE_MOVEMENT));
		CraftPlayer h = at("Jockey", 360.5, 70, 0.5);
		ride(h, EntityType.HORSE);
		// 10 horse packets, 70.0 to 70.9, add none; the 11th at 71 adds one.
		rise(h, 70, 10, 0.1);
		assertEquals(0, vl(h).getStrikes(VEHICLE_MOVEMENT));
		rise(h, 71, 1, 0);
		assertEquals(1, vl(h).getStrikes(VEHICLE_MOVEMENT));
	}
}
