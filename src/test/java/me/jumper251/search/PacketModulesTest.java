/*
 * Tests the modules that work on packets and events. Client packets are fed through ProtocolLib's
 * receiveClientPacket, and the cancellation flag of the protocol manager's last event tells
 * whether the plug-in dropped them. Server packets are sent with sendServerPacket, and the
 * player's connection list shows what actually arrived, possibly rewritten. Bukkit events are
 * fired on the server thread and read back for cancellation. The tests cover BadPackets packet
 * rate and keep-alive timing, PingSpoof runs of zero ping, PacketCheck rewriting and tracking,
 * ItemCheck removal of creative items, and MultipleActions combinations. One server and one staff
 * player serve the class, so player names must differ between tests.
 */
package me.jumper251.search;

import static com.comphenix.protocol.PacketType.Play.Client.*;
import static com.comphenix.protocol.PacketType.Play.Server.*;
import static com.comphenix.protocol.wrappers.EnumWrappers.PlayerDigType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import io.netty.buffer.ByteBufInputStream;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import net.minecraft.server.v1_9_R2.NBTTagCompound;
import net.minecraft.server.v1_9_R2.PacketPlayOutCustomPayload;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PacketModulesTest extends PluginTest {

	static CraftPlayer staff;
	/**
	 * Shared by in and out; in reads lastEvent right after its own call, so packets are fed one at
	 * a time.
	 */
	static final ProtocolManager pm = ProtocolLibrary.getProtocolManager();

	@BeforeAll
	static void setUp() throws Exception {
		start(PacketModulesTest.class);
		staff = staff("Staff");
	}

	// A player past the 12 s join grace the modules wait for
	static CraftPlayer safe(String name) {
		CraftPlayer p = player(name);
		// Backdating the join time by 20 s clears the 12 s grace with room to spare.
		pd(p).setJoinTime(System.currentTimeMillis() - 20000);
		return p;
	}

	static PlayerData pd(Player p) {
		return PlayerManager.getPlayerData(p.getName());
	}

	static ViolationInfo vli(Player p) {
		return pd(p).getViolationInfo();
	}

	/**
	 * Searches every staff message since the server started, with colour codes stripped, so the
	 * text must include the player name to pick out one case.
	 */
	static boolean noticed(String text) {
		return staff.getMessages().stream().anyMatch(m -> CraftServer.strip(m).contains(text));
	}

	/**
	 * The event runs on the server thread and the same object is returned, so callers can read
	 * isCancelled or other changes.
	 */
	static <T extends Event> T call(T e) {
		server.sync(() -> Bukkit.getPluginManager().callEvent(e));
		return e;
	}

	// A client packet; true when the plug-in cancelled it
	static boolean in(Player p, PacketContainer c) {
		pm.receiveClientPacket(p, c);
		return pm.lastEvent.isCancelled();
	}

	static boolean in(Player p, PacketType t) {
		return in(p, new PacketContainer(t));
	}

	static boolean dig(Player p, EnumWrappers.PlayerDigType type) {
		PacketContainer c = new PacketContainer(BLOCK_DIG);
		c.getPlayerDigTypes().write(0, type);
		return in(p, c);
	}

	// A server packet; what the player got, null when it was dropped
	static PacketContainer out(CraftPlayer to, PacketContainer c) {
		// The index taken before sending marks where this packet lands; the first new entry is
		// what the player got, possibly rewritten.
		List<Object> got = to.getHandle().playerConnection.packets;
		int n = got.size();
		pm.sendServerPacket(to, c);
		return got.size() > n ? (PacketContainer) got.get(n) : null;
	}

	static PacketContainer about(PacketType t, Entity e) {
		PacketContainer c = new PacketContainer(t);
		// Modules find the entity through the id in integer field 0.
		c.getIntegers().write(0, e.getEntityId());
		return c;
	}

	@Test // Job 28: BadPackets
	void badPackets() {
		CraftPlayer p = safe("Rate");
		List<Boolean> cancelled = new ArrayList<>();
		for (int i = 1; i <= 90; i++) {
			// Odd i sends LOOK and even i sends POSITION, 90 packets in all, as fast as the loop
			// runs.
			cancelled.add(in(p, i % 2 == 0 ? POSITION : LOOK));
			if (i == 70) assertEquals(0, vli(p).getStrikes(ModuleType.BADPACKETS));
		}
		// Index 31 is the 32nd packet, which passes; from the 33rd on the packets are dropped.
		assertFalse(cancelled.get(31));
		assertTrue(cancelled.get(32));
		// There are no strikes through packet 70, and the 20 packets after it give 20 strikes; the
		// highest value is the full count of 90.
		assertEquals(20, vli(p).getStrikes(ModuleType.BADPACKETS));
		assertEquals(90, vli(p).getHighest(ModuleType.BADPACKETS));
		assertTrue(vli(p).isFlagged(ModuleType.BADPACKETS));
		assertTrue(noticed("BadPackets (or lagging): Rate"));

		CraftPlayer q = safe("Lagger");
		long now = System.currentTimeMillis();
		// The last keep-alive is set 6 s back, past the 5 s limit, so movement is dropped without
		// a strike.
		pd(q).setLastKeepalive(now - 6000);
		assertTrue(in(q, POSITION)); // no keep-alive for 5 s: dropped without a strike
		assertEquals(0, vli(q).getStrikes(ModuleType.BADPACKETS));
		// A 3000 ms gap since the last position packet makes the keep-alive count: one strike,
		// with 3 as the highest value.
		pd(q).setLastPacketPosition(now - 3000);
		assertFalse(in(q, KEEP_ALIVE));
		assertEquals(1, vli(q).getStrikes(ModuleType.BADPACKETS));
		assertEquals(3, vli(q).getHighest(ModuleType.BADPACKETS));
		assertTrue(in(q, POSITION)); // movement blocked after the gap
	}

	@Test // Job 29: PingSpoof
	void pingSpoof() {
		CraftPlayer p = safe("Spoofer");
		// Without a position packet first, BadPackets would measure the keep-alives on its own.
		in(p, POSITION); // a client moves before its keep-alives (BadPackets times them against it)
		p.getHandle().ping = 0;
		for (int i = 0; i < 4; i++) in(p, KEEP_ALIVE);
		p.getHandle().ping = 20;
		in(p, KEEP_ALIVE); // a real ping ends the run
		p.getHandle().ping = 0;
		// After the reset, four zero-ping keep-alives in a row still add nothing; the fifth is the
		// first strike.
		for (int i = 0; i < 4; i++) in(p, KEEP_ALIVE);
		assertEquals(0, vli(p).getStrikes(ModuleType.PINGSPOOF));
		in(p, KEEP_ALIVE);
		assertEquals(1, vli(p).getStrikes(ModuleType.PINGSPOOF));
		// Six more bring the count to 9 without a flag, and the next keep-alive flags the player.
		for (int i = 0; i < 6; i++) in(p, KEEP_ALIVE);
		assertEquals(9, vli(p).getStrikes(ModuleType.PINGSPOOF));
		assertFalse(vli(p).isFlagged(ModuleType.PINGSPOOF));
		in(p, KEEP_ALIVE);
		assertTrue(vli(p).isFlagged(ModuleType.PINGSPOOF));
		assertTrue(noticed("Suspicious Ping (PingSpoof): Spoofer"));
	}

	@Test // Job 30: PacketCheck
	@SuppressWarnings("unchecked")
	void packetCheck() throws Exception {
		CraftPlayer viewer = player("Viewer"), other = player("Other");
		// The first packet the viewer gets on joining is the LABYMOD payload. It is a serialized
		// map that turns both listed features off.
		PacketPlayOutCustomPayload laby = (PacketPlayOutCustomPayload) viewer.getHandle().playerConnection.packets.get(0);
		assertEquals("LABYMOD", laby.channel);
		Map<String, Boolean> off = new HashMap<>();
		off.put("DAMAGEINDICATOR", false);
		off.put("MINIMAP_RADAR", false);
		assertEquals(off, new ObjectInputStream(new ByteBufInputStream(laby.data.buf)).readObject());

		Entity zombie = server.world.spawnEntity(other.getLocation(), EntityType.ZOMBIE);
		for (PacketType t : new PacketType[] { ENTITY_LOOK, REL_ENTITY_MOVE, REL_ENTITY_MOVE_LOOK, ENTITY_TELEPORT }) {
			for (Entity e : new Entity[] { other, zombie }) {
				PacketContainer c = about(t, e);
				// The first boolean (on ground in these packets) is set to true. It stays true for
				// the zombie and is sent as false for another player.
				c.getBooleans().write(0, true);
				assertEquals(e == zombie, out(viewer, c).getBooleans().read(0), t.name());
			}
		}

		// Index 6 holds health here. Metadata carrying it about another player is dropped whole,
		// while the same metadata about the viewer passes.
		List<WrappedWatchableObject> health = Arrays.asList(new WrappedWatchableObject(6, 15F));
		PacketContainer meta = about(ENTITY_METADATA, other), own = about(ENTITY_METADATA, viewer);
		meta.getWatchableCollectionModifier().write(0, health);
		own.getWatchableCollectionModifier().write(0, health);
		assertNull(out(viewer, meta));
		assertNotNull(out(viewer, own));

		PacketContainer info = new PacketContainer(PLAYER_INFO);
		// Player info and team packets sent to the viewer are read to record the other player's
		// display name and scoreboard team.
		info.getPlayerInfoDataLists().write(0, Arrays.asList(new PlayerInfoData(new WrappedGameProfile(UUID.randomUUID(), "Other"), 0, null, null)));
		out(viewer, info);
		assertEquals("Other", pd(other).getDisplayName());
		PacketContainer team = new PacketContainer(SCOREBOARD_TEAM);
		team.getStrings().write(0, "red");
		team.getSpecificModifier(Collection.class).write(0, Arrays.asList("Other", "f00"));
		out(viewer, team);
		assertEquals("red", pd(other).getScoreboardTeam());

		// A single message on the WorldDownloader channel gives one strike and flags at once.
		server.getMessenger().dispatchIncomingMessage(viewer, "WDL|INIT", new byte[0]);
		assertEquals(1, vli(viewer).getStrikes(ModuleType.PACKET_CHECK));
		assertTrue(vli(viewer).isFlagged(ModuleType.PACKET_CHECK));
		assertTrue(noticed("Viewer might be using WorldDownloader."));
	}

	// The creative slot packet is dropped, and the inventory cleared on the next tick
	static boolean removed(CraftPlayer p, ItemStack item) throws InterruptedException {
		// Stone in the hand makes the clearing visible; a packet that is let through returns false
		// without waiting.
		p.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
		PacketContainer c = new PacketContainer(SET_CREATIVE_SLOT);
		c.getItemModifier().write(0, item);
		if (!in(p, c)) return false;
		await(() -> p.getInventory().getItemInMainHand().getType() == Material.AIR);
		return true;
	}

	static ItemStack sword(int sharpness) {
		ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
		item.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, sharpness);
		return item;
	}

	static ItemStack potion(int... amplifiers) {
		ItemStack item = new ItemStack(Material.POTION);
		PotionEffectType[] types = { PotionEffectType.SPEED, PotionEffectType.INCREASE_DAMAGE };
		// Amplifiers start at 0, so potion(3) is level 4. Only two effect types exist, so at most
		// two amplifiers can be given.
		for (int i = 0; i < amplifiers.length; i++) ((PotionMeta) item.getItemMeta()).addCustomEffect(new PotionEffect(types[i], 100, amplifiers[i]), true);
		return item;
	}

	static ItemStack tagged(Material m, int size) {
		ItemStack item = new ItemStack(m);
		NBTTagCompound entity = new NBTTagCompound();
		entity.setInt("Size", size);
		// EntityTag with a Size value goes straight into the item's NBT tag.
		item.tag = new NBTTagCompound();
		item.tag.set("EntityTag", entity);
		return item;
	}

	@Test // Job 31: ItemCheck
	void itemCheck() throws InterruptedException {
		CraftPlayer p = player("Items");
		// Sharpness 5 is kept and 6 is removed; a single amplifier of 2 is kept and 3 is removed.
		// Two effects are removed even at amplifier 1.
		assertFalse(removed(p, sword(5)));
		assertTrue(removed(p, sword(6)));
		assertFalse(removed(p, potion(2)));
		assertTrue(removed(p, potion(3)));
		assertTrue(removed(p, potion(1, 1)));
		// A chest with an EntityTag is removed even at size 0, while a spawn egg only from size 1.
		assertTrue(removed(p, tagged(Material.CHEST, 0)));
		assertFalse(removed(p, tagged(Material.MONSTER_EGG, 0)));
		assertTrue(removed(p, tagged(Material.MONSTER_EGG, 1)));

		p.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
		// Using a sword over the limit cancels the interaction and empties the hand.
		assertTrue(call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, sword(6), null, null)).isCancelled());
		assertEquals(Material.AIR, p.getInventory().getItemInMainHand().getType());
		// Dropping an item over the limit removes the dropped entity from the world.
		Item drop = server.world.dropItem(p.getLocation(), potion(3));
		call(new PlayerDropItemEvent(p, drop));
		assertFalse(drop.isValid());
	}

	static void hit(Player p, Entity target) {
		// The damage is dealt on the server thread with the player as its source, so it counts as
		// that player's hit.
		server.sync(() -> ((org.bukkit.entity.LivingEntity) target).damage(1, p));
	}

	static void breakBlock(Player p) {
		call(new BlockBreakEvent(server.world.getBlockAt(3, 64, 0), p));
	}

	static boolean place(Player p) {
		// Places stone at (0, 65, 1) against the block below it; the result is whether the plug-in
		// cancelled the placement.
		return call(new BlockPlaceEvent(server.world.getBlockAt(0, 65, 1), server.world.getBlockAt(0, 64, 1), new ItemStack(Material.STONE), p)).isCancelled();
	}

	@Test // Job 33: MultipleActions
	void multipleActions() throws Exception {
		// Each player gets one setup action: eating, starting to dig, aborting or stopping a dig.
		CraftPlayer eater = player("Eater"), digger = player("Digger"), aborter = player("Aborter"), stopper = player("Stopper");
		Entity target = server.world.spawnEntity(new Location(server.world, 1.5, 64, 0.5), EntityType.ZOMBIE);
		call(new PlayerInteractEvent(eater, Action.RIGHT_CLICK_AIR, new ItemStack(Material.BREAD), null, null));
		dig(digger, START_DESTROY_BLOCK);
		dig(aborter, ABORT_DESTROY_BLOCK);
		dig(stopper, STOP_DESTROY_BLOCK);
		Thread.sleep(350); // eating and digging count from 250 ms on
		assertTrue(dig(eater, START_DESTROY_BLOCK)); // eat+dig: the dig is dropped
		// Two rounds of hits and breaks still give each player exactly one strike, with the type
		// named in the staff notice.
		for (int i = 0; i < 2; i++) {
			hit(eater, target);
			hit(digger, target);
			breakBlock(aborter);
			breakBlock(stopper);
		}
		String[][] cases = { { "Eater", "EatHit" }, { "Digger", "DigHit" }, { "Aborter", "InvalidBreakPacket" }, { "Stopper", "InvalidBreakDiff" } };
		for (String[] c : cases) {
			assertEquals(1, vli(Bukkit.getPlayer(c[0])).getStrikes(ModuleType.MULTIPLE_ACTIONS), c[0]);
			assertTrue(noticed("Multiple Action: " + c[0] + " [Type=" + c[1] + "]"), c[1]);
		}
		// Six placements while digging are allowed. They give DigPlace notices and raise the
		// digger from 1 to 4 strikes, which flags the player.
		for (int i = 0; i < 6; i++) assertFalse(place(digger));
		assertTrue(noticed("Digger [Type=DigPlace]"));
		assertEquals(4, vli(digger).getStrikes(ModuleType.MULTIPLE_ACTIONS));
		assertTrue(vli(digger).isFlagged(ModuleType.MULTIPLE_ACTIONS));
		assertTrue(place(digger)); // flagged: cancelled at once
	}
}
