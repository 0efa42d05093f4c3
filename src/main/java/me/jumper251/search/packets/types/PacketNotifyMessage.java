/*
 * Packet carrying one text message and a flag saying whether it is meant as a broadcast; both
 * values are fixed at construction and only read afterwards.
 */
package me.jumper251.search.packets.types;

public class PacketNotifyMessage extends Packet {

	private static final long serialVersionUID = 1L;

	private String message;
	private boolean broadcast;

	public PacketNotifyMessage(String message, boolean broadcast) {
		this.message = message;
		this.broadcast = broadcast;
	}

	public String getMessage() {
		return message;
	}

	public boolean isBroadcast() {
		return broadcast;
	}
}
