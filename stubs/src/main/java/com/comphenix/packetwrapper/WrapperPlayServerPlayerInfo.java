// Stand-in for PacketWrapper, written for this project's tests; only the members the plug-in calls (1.9 field layout).
package com.comphenix.packetwrapper;

import java.util.List;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.PlayerInfoData;

public class WrapperPlayServerPlayerInfo extends AbstractPacket {

	public WrapperPlayServerPlayerInfo(PacketContainer packet) {
		super(packet);
	}

	public List<PlayerInfoData> getData() {
		return handle.getPlayerInfoDataLists().read(0);
	}
}
