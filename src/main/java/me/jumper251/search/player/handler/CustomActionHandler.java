package me.jumper251.search.player.handler;

import java.util.List;

import me.jumper251.search.config.MessageBuilder;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.ViolationLog;

import org.bukkit.Bukkit;

/**
 * Runs each line of a custom_actions.yml list as the console, with {name} and {id} filled in and
 * '&' colour codes.
 */
public class CustomActionHandler {

	public void onAction(final PlayerData pd, final ViolationLog log, final List<String> actions) {
		DefaultActionHandler.sync(new Runnable() {
			public void run() {
				// All lines run in list order within one main-thread task.
				for (String line : actions) {
					String cmd = new MessageBuilder(line).set("name", pd.getName()).set("id", log.getId()).build();
					// A line that builds to null is skipped; the remaining lines still run.
					if (cmd != null) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
				}
			}
		});
	}

}
