/*
 * Checks once, off the main thread, for a newer published version of the plug-in. The constructor
 * starts the request at once; isVersionAvailable reports false until a reply has arrived, and also
 * when the request failed.
 */
package me.jumper251.search.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;

import me.jumper251.search.SEARCH;

import org.bukkit.Bukkit;

public class Updater {

	public static String url = "https://api.spigotmc.org/legacy/update.php?resource=41295";

	/**
	 * Written by the asynchronous task and read from other threads, hence volatile.
	 */
	private volatile String version;

	public Updater() {
		Bukkit.getScheduler().runTaskAsynchronously(SEARCH.getInstance(), new Runnable() {
			@Override
			public void run() {
				try {
					URLConnection con = new URL(url).openConnection();
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
						// Only the first line of the reply is kept.
						version = reader.readLine();
					}
				} catch (Exception e) {
					// No answer: no update is reported
				}
			}
		});
	}

	public boolean isVersionAvailable() {
		// Any non-blank reply differing from the running version counts, whether it is newer or
		// older.
		return version != null && !version.trim().isEmpty() && !version.trim().equals(SEARCH.getInstance().getDescription().getVersion());
	}
}
