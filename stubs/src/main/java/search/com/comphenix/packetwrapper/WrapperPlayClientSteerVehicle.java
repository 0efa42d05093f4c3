// Stand-in for PacketWrapper (copy relocated into the plug-in's package), written for this project's tests; only the members the plug-in calls (1.9 field layout).
package search.com.comphenix.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

public class WrapperPlayClientSteerVehicle extends AbstractPacket {

	public static final PacketType TYPE = PacketType.Play.Client.STEER_VEHICLE;

	public WrapperPlayClientSteerVehicle(PacketContainer packet) {
		super(packet);
	}

	public boolean isUnmount() {
		return handle.getBooleans().read(1);
	}
}
