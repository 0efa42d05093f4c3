// Stand-in for PacketWrapper (copy relocated into the plug-in's package), written for this project's tests; only the members the plug-in calls (1.9 field layout).
package search.com.comphenix.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers.PlayerDigType;

public class WrapperPlayClientBlockDig extends AbstractPacket {

	public static final PacketType TYPE = PacketType.Play.Client.BLOCK_DIG;

	public WrapperPlayClientBlockDig(PacketContainer packet) {
		super(packet);
	}

	public PlayerDigType getStatus() {
		return handle.getPlayerDigTypes().read(0);
	}
}
