// Stand-in for PacketWrapper, written for this project's tests; only the members the plug-in calls (1.9 field layout).
package com.comphenix.packetwrapper;

import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

public class WrapperPlayServerEntityMetadata extends AbstractPacket {

	public WrapperPlayServerEntityMetadata(PacketContainer packet) {
		super(packet);
	}

	public Entity getEntity(World world) {
		return handle.getEntityModifier(world).read(0);
	}

	public List<WrappedWatchableObject> getMetadata() {
		return handle.getWatchableCollectionModifier().read(0);
	}
}
