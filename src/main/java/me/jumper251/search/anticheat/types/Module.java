/*
 * Root of every check module: it holds the type and category, keeps the enabled flag that
 * subclasses update in register and unregister, and reads per-module config through ModuleType.
 */
package me.jumper251.search.anticheat.types;

import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.config.MessageBuilder;

public abstract class Module {
	
	private Category category;
	private ModuleType type;
	
	protected boolean enabled;
	
	public Module(ModuleType type, Category category) {
		this.type = type;
		this.category = category;
		this.enabled = false;
	}
	
	public abstract void register();
	
	public abstract void unregister();
	
	public void toggle() {
		// Relies on subclasses keeping enabled in step, since it picks the call from the flag
		// alone.
		if (enabled) unregister(); else register();
	}

	public boolean isEnabled() {
		return this.enabled;
	}
	
	public ModuleType getType() {
		return type;
	}

	public Category getCategory() {
		return category;
	}

	/**
	 * Settings are looked up by this module's type, so two modules of the same type share them.
	 */
	protected boolean getBoolean(String key) {
		return ConfigManager.getValueBoolean(getType(), key);
	}
	
	protected int getInt(String key) {
		return ConfigManager.getValueInt(getType(), key);
	}
	
	protected double getDouble(String key) {
		return ConfigManager.getValueDouble(getType(), key);
	}

	public MessageBuilder getMessage() {
		// The message path is built from the display name, for example modules.Waterwalk.message.
		return ConfigManager.getMessage("modules." + getType().getName() + ".message");
	}
	
}
