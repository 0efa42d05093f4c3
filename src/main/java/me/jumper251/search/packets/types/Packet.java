package me.jumper251.search.packets.types;

import java.io.Serializable;

/**
 * Base of everything sent between the game servers and the proxy.
 */
public abstract class Packet implements Serializable {

	/**
	 * Sent through Java serialization; changing this id makes bytes from older senders unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
