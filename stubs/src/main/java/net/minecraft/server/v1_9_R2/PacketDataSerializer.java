// Stand-in for the game server (Minecraft server internals v1_9_R2), written for this project's tests; only the members the plug-in calls.
package net.minecraft.server.v1_9_R2;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
	// Stand-in only: the wrapped buffer (the real class extends ByteBuf and delegates to it)
	public final ByteBuf buf;

	public PacketDataSerializer(ByteBuf buf) {
		this.buf = buf;
	}
}
