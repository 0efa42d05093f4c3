// Stand-in for the game server (Minecraft server internals v1_9_R2), written for this project's tests; only the members the plug-in calls.
package net.minecraft.server.v1_9_R2;

public abstract class NBTBase {
}
