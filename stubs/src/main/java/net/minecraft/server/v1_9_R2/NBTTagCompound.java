// Stand-in for the game server (Minecraft server internals v1_9_R2), written for this project's tests; only the members the plug-in calls.
package net.minecraft.server.v1_9_R2;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
	private final Map<String, Object> map = new LinkedHashMap<>();

	public void set(String key, NBTBase value) {
		map.put(key, value);
	}

	public void setInt(String key, int value) {
		map.put(key, value);
	}

	public NBTTagCompound getCompound(String key) {
		Object value = map.get(key);
		return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
	}

	public int getInt(String key) {
		Object value = map.get(key);
		return value instanceof Integer ? (Integer) value : 0;
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}
}
