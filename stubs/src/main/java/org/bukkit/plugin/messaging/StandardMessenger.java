// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
	private final Set<List<Object>> outgoing = new HashSet<>();
	private final List<Object[]> incoming = new ArrayList<>();

	@Override
	public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
		outgoing.add(key(plugin, channel));
	}

	@Override
	public synchronized void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
		outgoing.remove(key(plugin, channel));
	}

	@Override
	public synchronized void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
		// No null, channel-name or reserved-channel checks, unlike Bukkit, which throws here.
		incoming.add(new Object[] { plugin, channel, listener });
	}

	@Override
	public synchronized void unregisterIncomingPluginChannel(Plugin plugin, String channel) {
		incoming.removeIf(r -> r[0] == plugin && r[1].equals(channel));
	}

	// Hands a message a player's client sent on a channel to the listeners registered for it
	@Override
	public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
		Object[][] registrations;
		synchronized (this) {
			registrations = incoming.toArray(new Object[0][]);
		}
		for (Object[] r : registrations) {
			if (r[1].equals(channel)) ((PluginMessageListener) r[2]).onPluginMessageReceived(channel, source, message);
		}
	}

	private static List<Object> key(Plugin plugin, String channel) {
		List<Object> key = new ArrayList<>();
		key.add(plugin);
		key.add(channel);
		return key;
	}
}
