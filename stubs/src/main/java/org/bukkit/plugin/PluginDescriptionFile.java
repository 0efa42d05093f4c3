// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
	private final Map<?, ?> map;
	private final List<String> authors = new ArrayList<>();

	public PluginDescriptionFile(InputStream stream) {
		// Nothing is checked on load, unlike Bukkit, which throws InvalidDescriptionException for
		// a missing name, main or version; here a missing name or main throws NullPointerException
		// only when read.
		map = (Map<?, ?>) new Yaml().load(stream);
		if (map.get("author") != null) authors.add(map.get("author").toString());
		authors.addAll(list("authors"));
	}

	public String getName() {
		return map.get("name").toString();
	}

	public String getMain() {
		return map.get("main").toString();
	}

	public String getVersion() {
		return String.valueOf(map.get("version"));
	}

	public List<String> getAuthors() {
		return authors;
	}

	public List<String> getDepend() {
		return list("depend");
	}

	public List<String> getSoftDepend() {
		return list("softdepend");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Object commands = map.get("commands");
		return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : new LinkedHashMap<String, Map<String, Object>>();
	}

	// Stand-in only: each permission of plugin.yml with its default (true, false, op, not op)
	public Map<String, String> getPermissionDefaults() {
		Map<String, String> defaults = new LinkedHashMap<>();
		if (map.get("permissions") instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("permissions")).entrySet()) {
				Object def = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("default") : null;
				defaults.put(e.getKey().toString(), def == null ? "op" : def.toString().toLowerCase());
			}
		}
		return defaults;
	}

	private List<String> list(String key) {
		Object value = map.get(key);
		List<String> result = new ArrayList<>();
		if (value instanceof List) for (Object o : (List<?>) value) result.add(o.toString());
		return Collections.unmodifiableList(result);
	}
}
