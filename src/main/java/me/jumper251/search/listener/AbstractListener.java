package me.jumper251.search.listener;

import me.jumper251.search.SEARCH;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

/**
 * A listener that registers itself with the server when it is created.
 */
public abstract class AbstractListener implements Listener {

	public AbstractListener() {
		// Each instance registers on construction, so two instances handle every event twice.
		Bukkit.getPluginManager().registerEvents(this, SEARCH.getInstance());
	}

}
