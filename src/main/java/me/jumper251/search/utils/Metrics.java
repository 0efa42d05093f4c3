/*
 * Posts usage statistics as JSON to the bStats service. The constructor starts an asynchronous
 * repeating task that calls submit; addCustomChart registers named integer suppliers that are
 * called on every submission, each becoming one chart entry beside the plug-in's name and version,
 * a random server id and the online player count. Any failure drops that one submission, and the
 * next interval tries again.
 */
package me.jumper251.search.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Metrics {

	private static final String URL = "https://bStats.org/submitData/bukkit";

	private final JavaPlugin plugin;
	/**
	 * Chosen anew for each Metrics instance, so the server reports a different id after each
	 * start.
	 */
	private final String serverUUID = UUID.randomUUID().toString();
	/**
	 * Insertion-ordered, so charts are sent in the order they were added; adding the same id again
	 * replaces its supplier.
	 */
	private final Map<String, Callable<Integer>> charts = new LinkedHashMap<>();

	// Submits 5 minutes after the start, then every 30 minutes, off the main thread
	public Metrics(JavaPlugin plugin) {
		this.plugin = plugin;
		Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {
			@Override
			public void run() {
				submit();
			}
		}, 20L * 60 * 5, 20L * 60 * 30);
	}

	public void addCustomChart(String chartId, Callable<Integer> value) {
		charts.put(chartId, value);
	}

	private void submit() {
		try {
			JsonArray customCharts = new JsonArray();
			for (Map.Entry<String, Callable<Integer>> e : charts.entrySet()) {
				JsonObject chart = new JsonObject(), data = new JsonObject();
				// The chart supplier runs on the asynchronous task's thread; if it throws, the
				// catch below drops the whole submission, not just this chart.
				data.addProperty("value", e.getValue().call());
				chart.addProperty("chartId", e.getKey());
				chart.add("data", data);
				customCharts.add(chart);
			}
			JsonObject pluginData = new JsonObject();
			pluginData.addProperty("pluginName", plugin.getDescription().getName());
			pluginData.addProperty("pluginVersion", plugin.getDescription().getVersion());
			pluginData.add("customCharts", customCharts);
			JsonArray plugins = new JsonArray();
			plugins.add(pluginData);
			JsonObject json = new JsonObject();
			json.addProperty("serverUUID", serverUUID);
			json.addProperty("playerAmount", Bukkit.getOnlinePlayers().size());
			json.add("plugins", plugins);

			HttpURLConnection con = (HttpURLConnection) new URL(URL).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json");
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(json.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response code is what sends the buffered POST and waits for the answer;
			// the code itself is not checked.
			con.getResponseCode();
			con.disconnect();
		} catch (Exception e) {
			// The service may be unreachable; the submission is dropped
		}
	}
}
