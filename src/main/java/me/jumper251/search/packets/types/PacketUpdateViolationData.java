/*
 * Wraps one ViolationPacketData in a packet; when data is not null it must itself be Serializable,
 * or writing the packet fails with NotSerializableException.
 */
package me.jumper251.search.packets.types;

import me.jumper251.search.packets.utils.ViolationPacketData;

public class PacketUpdateViolationData extends Packet {

	private static final long serialVersionUID = 1L;

	private ViolationPacketData data;

	public PacketUpdateViolationData(ViolationPacketData data) {
		this.data = data;
	}

	public ViolationPacketData getData() {
		return data;
	}
}
