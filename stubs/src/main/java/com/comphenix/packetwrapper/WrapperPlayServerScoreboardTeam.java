// Stand-in for PacketWrapper, written for this project's tests; only the members the plug-in calls (1.9 field layout).
package com.comphenix.packetwrapper;

import java.util.Collection;

import com.comphenix.protocol.events.PacketContainer;

public class WrapperPlayServerScoreboardTeam extends AbstractPacket {

	public WrapperPlayServerScoreboardTeam(PacketContainer packet) {
		super(packet);
	}

	public String getName() {
		return handle.getStrings().read(0);
	}

	@SuppressWarnings("unchecked")
	public Collection<String> getPlayers() {
		return handle.getSpecificModifier(Collection.class).read(0);
	}
}
