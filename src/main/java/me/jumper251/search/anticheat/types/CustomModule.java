/*
 * Base for modules that are Bukkit listeners: register sets enabled and subscribes this object's
 * handlers under the plugin, and unregister clears enabled and removes every handler of this
 * object.
 */
package me.jumper251.search.anticheat.types;

import me.jumper251.search.SEARCH;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public abstract class CustomModule extends Module implements Listener {
	
	public CustomModule(ModuleType type, Category category) {
		super(type, category);
	}
	
	@Override
	public void register() {
		this.enabled = true;
		Bukkit.getPluginManager().registerEvents(this, SEARCH.getInstance());
	}
	@Override
	public void unregister() {
		this.enabled = false;
		HandlerList.unregisterAll(this);
	}

}
