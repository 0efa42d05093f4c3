package me.jumper251.search.anticheat.utils.npc;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedGameProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A fake player that exists only in the packets sent to the players it was spawned for.
 */
public class NPC implements INPC {

	/**
	 * Real entity ids count up from 1, so fake ones count down from the top and never meet them.
	 */
	private static AtomicInteger nextId = new AtomicInteger(Integer.MAX_VALUE);

	private int id;
	private String name;
	private UUID uuid;
	private WrappedDataWatcher data;
	private WrappedGameProfile profile;
	private float yaw, pitch;

	private Location location;
	private int ping;
	/**
	 * Empty until spawn, so packets sent before it reach nobody.
	 */
	private Player[] players = new Player[0];
	private boolean spawned;

	/**
	 * A name as player names go: ten letters and digits.
	 */
	public static String randomName() {
		// 32 hex digits cut to 10, which stays under the 16 character limit of player names.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	public NPC(String name) {
		// getAndDecrement keeps ids distinct even across threads.
		this.id = nextId.getAndDecrement();
		this.name = name;
		this.uuid = UUID.randomUUID();
	}

	/**
	 * Sends the tab entry (player info), the named entity spawn and the metadata.
	 */
	@Override
	public void spawn(Location loc, int ping, Player... players) {
		this.location = loc;
		this.ping = ping;
		this.players = players;
		this.spawned = true;
		// The tab entry goes first, because the client needs the profile for the UUID before the
		// named spawn.
		send(info(EnumWrappers.PlayerInfoAction.ADD_PLAYER));

		PacketContainer spawn = new PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN);
		spawn.getIntegers().write(0, id);
		spawn.getUUIDs().write(0, uuid);
		position(spawn);
		if (data != null) spawn.getDataWatcherModifier().write(0, data);
		send(spawn);

		if (data != null) {
			PacketContainer meta = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
			meta.getIntegers().write(0, id);
			meta.getWatchableCollectionModifier().write(0, data.getWatchableObjects());
			send(meta);
		}
	}

	/**
	 * Destroys the entity and drops its tab entry; a second call sends nothing.
	 */
	@Override
	public void remove() {
		// spawned is set only by spawn, so remove before spawn sends nothing.
		if (!spawned) return;
		spawned = false;
		PacketContainer destroy = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
		destroy.getIntegerArrays().write(0, new int[] { id });
		send(destroy);
		send(info(EnumWrappers.PlayerInfoAction.REMOVE_PLAYER));
	}

	/**
	 * Moves the entity, or with remove destroys it and spawns it anew at loc.
	 */
	@Override
	public void teleport(Location loc, boolean remove) {
		if (remove) {
			remove();
			// Respawns with the ping and viewers of the last spawn.
			spawn(loc, ping, players);
			return;
		}
		this.location = loc;
		PacketContainer tp = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);
		tp.getIntegers().write(0, id);
		position(tp);
		// The boolean is the on-ground flag.
		tp.getBooleans().write(0, true);
		send(tp);
	}

	/**
	 * Adds this entity's name to the team of that name (team packet mode 3, add entries).
	 */
	@Override
	public void addToTeam(String entry) {
		PacketContainer team = new PacketContainer(PacketType.Play.Server.SCOREBOARD_TEAM);
		team.getStrings().write(0, entry);
		team.getIntegers().write(1, 3);
		team.getSpecificModifier(Collection.class).write(0, Collections.singletonList(name));
		send(team);
	}

	private PacketContainer info(EnumWrappers.PlayerInfoAction action) {
		PacketContainer info = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
		info.getPlayerInfoAction().write(0, action);
		info.getPlayerInfoDataLists().write(0, Collections.singletonList(
				new PlayerInfoData(profile != null ? profile : new WrappedGameProfile(uuid, name), ping, EnumWrappers.NativeGameMode.SURVIVAL, null)));
		return info;
	}

	private void position(PacketContainer packet) {
		packet.getDoubles().write(0, location.getX()).write(1, location.getY()).write(2, location.getZ());
		// Angles go out in 1/256 turns, so 90 degrees is 64; yaw 270 gives 192, which the byte
		// cast wraps to -64, the same angle.
		packet.getBytes().write(0, (byte) (yaw * 256f / 360f)).write(1, (byte) (pitch * 256f / 360f));
	}

	private void send(PacketContainer packet) {
		for (Player p : players) {
			try {
				// A failed send to one player is printed, and the rest still get the packet.
				ProtocolLibrary.getProtocolManager().sendServerPacket(p, packet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUuid() {
		return uuid;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public void setData(WrappedDataWatcher data) {
		this.data = data;
	}

	@Override
	public void setProfile(WrappedGameProfile profile) {
		this.profile = profile;
	}

	@Override
	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	@Override
	public void setYaw(float yaw) {
		this.yaw = yaw;
	}
}
