// Stand-in for PacketWrapper, written for this project's tests; only the members the plug-in calls (1.9 field layout).
package com.comphenix.packetwrapper;

import org.bukkit.World;
import org.bukkit.entity.Entity;

import com.comphenix.protocol.events.PacketContainer;

public class WrapperPlayServerRelEntityMove extends AbstractPacket {

	public WrapperPlayServerRelEntityMove(PacketContainer packet) {
		super(packet);
	}

	public Entity getEntity(World world) {
		return handle.getEntityModifier(world).read(0);
	}

	public void setOnGround(boolean value) {
		handle.getBooleans().write(0, value);
	}
}
