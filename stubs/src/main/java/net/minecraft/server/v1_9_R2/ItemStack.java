// Stand-in for the game server (Minecraft server internals v1_9_R2), written for this project's tests; only the members the plug-in calls.
package net.minecraft.server.v1_9_R2;

public final class ItemStack {
	private final NBTTagCompound tag;

	public ItemStack(NBTTagCompound tag) {
		this.tag = tag;
	}

	public NBTTagCompound getTag() {
		return tag;
	}
}
