// Stand-in for the game server (Minecraft server internals v1_9_R2), written for this project's tests; only the members the plug-in calls.
package net.minecraft.server.v1_9_R2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerConnection {
	// Stand-in only: every packet delivered to the player, in order
	public final List<Object> packets = new CopyOnWriteArrayList<>();

	public void sendPacket(Packet packet) {
		packets.add(packet);
	}
}
