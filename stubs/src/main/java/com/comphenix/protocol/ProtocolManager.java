// Stand-in for ProtocolLib's ProtocolManager, written for this project's tests: listeners run on the calling thread,
// server packets that pass the sending listeners are kept on the player's PlayerConnection.
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

public class ProtocolManager {

	private final List<PacketAdapter> listeners = new CopyOnWriteArrayList<>();

	public volatile PacketEvent lastEvent;

	public void addPacketListener(PacketAdapter listener) {
		listeners.add(listener);
	}

	public void removePacketListener(PacketAdapter listener) {
		listeners.remove(listener);
	}

	public PacketContainer createPacket(PacketType type) {
		return new PacketContainer(type);
	}

	public void sendServerPacket(Player receiver, PacketContainer packet) {
		PacketEvent event = new PacketEvent(receiver, packet);
		for (PacketAdapter listener : listenersFor(packet.getType())) listener.onPacketSending(event);
		if (!event.isCancelled()) ((CraftPlayer) receiver).getHandle().playerConnection.packets.add(event.getPacket());
	}

	public void receiveClientPacket(Player sender, PacketContainer packet) {
		PacketEvent event = new PacketEvent(sender, packet);
		for (PacketAdapter listener : listenersFor(packet.getType())) listener.onPacketReceiving(event);
		// Unlike ProtocolLib, a received packet is never handed to the server; the event is only
		// kept in lastEvent, a field the real ProtocolManager lacks.
		lastEvent = event;
	}

	private List<PacketAdapter> listenersFor(PacketType type) {
		List<PacketAdapter> result = new ArrayList<>();
		for (PacketAdapter listener : listeners) {
			if (listener.getTypes().contains(type)) result.add(listener);
		}
		result.sort((a, b) -> a.getPriority().compareTo(b.getPriority()));
		return result;
	}
}
