// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}

	@Override
	public String saveToString() {
		// No header is written or read, unlike Bukkit, which keeps the options' header comment
		// above the YAML.
		return map.isEmpty() ? "" : yaml().dump(toMap());
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object loaded;
		try {
			loaded = yaml().load(contents);
		} catch (RuntimeException e) {
			throw new InvalidConfigurationException(e);
		}
		if (loaded != null && !(loaded instanceof Map)) throw new InvalidConfigurationException(new IllegalArgumentException("Top level is not a Map."));
		map.clear();
		if (loaded != null) for (Map.Entry<?, ?> e : ((Map<?, ?>) loaded).entrySet()) set(String.valueOf(e.getKey()), e.getValue());
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			System.out.println("Cannot load " + file);
			e.printStackTrace();
		}
		return config;
	}
}
