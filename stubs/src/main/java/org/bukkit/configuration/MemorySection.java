// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemorySection {
	protected final Map<String, Object> map = new LinkedHashMap<>();

	public Object get(String path) {
		MemorySection section = this;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.map.get(keys[i]);
			if (!(next instanceof MemorySection)) return null;
			section = (MemorySection) next;
		}
		return section.map.get(keys[keys.length - 1]);
	}

	public void set(String path, Object value) {
		MemorySection section = this;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.map.get(keys[i]);
			if (!(next instanceof MemorySection)) {
				if (value == null) return;
				next = new MemorySection();
				section.map.put(keys[i], next);
			}
			section = (MemorySection) next;
		}
		String key = keys[keys.length - 1];
		// A Map value is stored as a nested section, unlike Bukkit, whose set keeps the Map object
		// itself and only createSection converts one.
		if (value == null) section.map.remove(key);
		else section.map.put(key, value instanceof Map ? fromMap((Map<?, ?>) value) : value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object val = get(path);
		return val != null ? val.toString() : def;
	}

	public int getInt(String path) {
		Object val = get(path);
		return val instanceof Number ? ((Number) val).intValue() : 0;
	}

	public double getDouble(String path) {
		Object val = get(path);
		return val instanceof Number ? ((Number) val).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		Object val = get(path);
		return val instanceof Boolean ? (Boolean) val : false;
	}

	public List<String> getStringList(String path) {
		Object val = get(path);
		List<String> result = new ArrayList<>();
		if (val instanceof List) {
			for (Object o : (List<?>) val) {
				if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
			}
		}
		return result;
	}

	protected static MemorySection fromMap(Map<?, ?> values) {
		MemorySection section = new MemorySection();
		for (Map.Entry<?, ?> e : values.entrySet()) section.set(String.valueOf(e.getKey()), e.getValue());
		return section;
	}

	protected Map<String, Object> toMap() {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			result.put(e.getKey(), e.getValue() instanceof MemorySection ? ((MemorySection) e.getValue()).toMap() : e.getValue());
		}
		return result;
	}
}
