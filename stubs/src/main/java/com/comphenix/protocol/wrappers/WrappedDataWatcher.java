// Stand-in for ProtocolLib's WrappedDataWatcher, written for this project's tests: an entity's metadata by index
// (0: flags byte, 6: health of a living entity, as on 1.9).
package com.comphenix.protocol.wrappers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class WrappedDataWatcher {

	private final Map<Integer, Object> values = new TreeMap<>();

	public static WrappedDataWatcher getEntityWatcher(Entity entity) {
		WrappedDataWatcher watcher = new WrappedDataWatcher();
		// The flags byte is always 0 and health is the only other entry, whereas ProtocolLib
		// returns the entity's full live metadata.
		watcher.setObject(0, (byte) 0);
		if (entity instanceof LivingEntity) watcher.setObject(6, (float) ((LivingEntity) entity).getHealth());
		return watcher;
	}

	public WrappedDataWatcher deepClone() {
		WrappedDataWatcher clone = new WrappedDataWatcher();
		clone.values.putAll(values);
		return clone;
	}

	public void setObject(int index, Object value) {
		values.put(index, value);
	}

	public List<WrappedWatchableObject> getWatchableObjects() {
		List<WrappedWatchableObject> result = new ArrayList<>();
		for (Map.Entry<Integer, Object> entry : values.entrySet()) result.add(new WrappedWatchableObject(entry.getKey(), entry.getValue()));
		return result;
	}
}
