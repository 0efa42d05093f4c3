// Stand-in for PacketWrapper (copy relocated into the plug-in's package), written for this project's tests; only the members the plug-in calls (1.9 field layout).
package search.com.comphenix.packetwrapper;

import com.comphenix.protocol.events.PacketContainer;

public abstract class AbstractPacket {

	protected PacketContainer handle;

	protected AbstractPacket(PacketContainer handle) {
		// No null or packet-type check, unlike PacketWrapper.
		this.handle = handle;
	}
}
