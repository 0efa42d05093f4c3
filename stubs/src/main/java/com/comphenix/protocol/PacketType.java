// Stand-in for ProtocolLib's PacketType, written for this project's tests; only the packet types the plug-in names.
package com.comphenix.protocol;

/**
 * Unlike ProtocolLib's PacketType, this one carries only a name, with no protocol, sender or
 * packet id, and compares by identity.
 */
public class PacketType {

	private final String name;

	private PacketType(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public static class Play {

		public static class Client {
			public static final PacketType USE_ENTITY = new PacketType("USE_ENTITY"), KEEP_ALIVE = new PacketType("KEEP_ALIVE"),
					POSITION = new PacketType("POSITION"), POSITION_LOOK = new PacketType("POSITION_LOOK"), LOOK = new PacketType("LOOK"),
					VEHICLE_MOVE = new PacketType("VEHICLE_MOVE"), BLOCK_DIG = new PacketType("BLOCK_DIG"),
					STEER_VEHICLE = new PacketType("STEER_VEHICLE"), SET_CREATIVE_SLOT = new PacketType("SET_CREATIVE_SLOT");
		}

		public static class Server {
			public static final PacketType NAMED_ENTITY_SPAWN = new PacketType("NAMED_ENTITY_SPAWN"),
					REL_ENTITY_MOVE = new PacketType("REL_ENTITY_MOVE"), REL_ENTITY_MOVE_LOOK = new PacketType("REL_ENTITY_MOVE_LOOK"),
					ENTITY_LOOK = new PacketType("ENTITY_LOOK"), ENTITY_TELEPORT = new PacketType("ENTITY_TELEPORT"),
					ENTITY_METADATA = new PacketType("ENTITY_METADATA"),
					ENTITY_DESTROY = new PacketType("ENTITY_DESTROY"), PLAYER_INFO = new PacketType("PLAYER_INFO"),
					SCOREBOARD_TEAM = new PacketType("SCOREBOARD_TEAM");
		}
	}
}
