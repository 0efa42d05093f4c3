/*
 * Packet carrying a UUID key, set once in the constructor and read back through getKey.
 */
package me.jumper251.search.packets.types;

import java.util.UUID;

public class PacketServerHandshake extends Packet {

	private static final long serialVersionUID = 1L;

	private UUID key;

	public PacketServerHandshake(UUID key) {
		this.key = key;
	}

	public UUID getKey() {
		return key;
	}
}
