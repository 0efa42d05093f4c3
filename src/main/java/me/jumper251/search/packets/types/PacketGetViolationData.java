/*
 * Request packet that names one player whose violation data is wanted; the name is set once and
 * then only read.
 */
package me.jumper251.search.packets.types;

public class PacketGetViolationData extends Packet {

	private static final long serialVersionUID = 1L;

	private String name;

	public PacketGetViolationData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
