// Stand-in for the game server (Minecraft server internals v1_9_R2), written for this project's tests; only the members the plug-in calls.
package net.minecraft.server.v1_9_R2;

public class PacketPlayOutCustomPayload implements Packet {
	// Stand-in only: public so the host side can read what the player was sent
	public final String channel;
	public final PacketDataSerializer data;

	public PacketPlayOutCustomPayload(String channel, PacketDataSerializer data) {
		this.channel = channel;
		this.data = data;
	}
}
