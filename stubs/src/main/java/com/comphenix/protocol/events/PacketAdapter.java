// Stand-in for ProtocolLib's PacketAdapter, written for this project's tests; only the members the plug-in calls.
package com.comphenix.protocol.events;

import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.PacketType;

public abstract class PacketAdapter {

	private final ListenerPriority priority;
	private final List<PacketType> types;

	/**
	 * Unlike ProtocolLib's PacketAdapter, the plugin argument is ignored here rather than kept for
	 * getPlugin().
	 */
	public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
		this.priority = priority;
		this.types = Arrays.asList(types);
	}

	public PacketAdapter(Plugin plugin, PacketType... types) {
		this(plugin, ListenerPriority.NORMAL, types);
	}

	public ListenerPriority getPriority() {
		return priority;
	}

	public List<PacketType> getTypes() {
		return types;
	}

	public void onPacketReceiving(PacketEvent event) {
	}

	public void onPacketSending(PacketEvent event) {
	}
}
