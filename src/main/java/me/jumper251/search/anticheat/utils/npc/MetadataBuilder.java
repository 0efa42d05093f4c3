/*
 * Builds entity metadata by deep-cloning an existing entity's watcher, so that chained setters
 * only change the copy and never the live entity. Each setter writes one index and value pair and
 * returns the builder; getData hands out the result.
 */
package me.jumper251.search.anticheat.utils.npc;

import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import me.jumper251.search.utils.VersionUtil;

import org.bukkit.entity.Entity;

public class MetadataBuilder {
	
	private WrappedDataWatcher data; 
	
	public MetadataBuilder(Entity en) {
		data = WrappedDataWatcher.getEntityWatcher(en).deepClone();
	}

	public MetadataBuilder setValue(int index,  Object value) {
		data.setObject(index, value);

		
		return this;
	}

	
	/**
	 * Index 0 holds a single flags byte that setInvisible and setGlowing both overwrite whole, so
	 * when they are chained only the later call's bit remains.
	 */
	public MetadataBuilder setInvisible() {
		return setValue(0, (byte) 0x20 );
	}
	
	public MetadataBuilder setArrows(int amount) {
		// On 1.11 and 1.12 the arrow count sits at index 10; on every other version it is written
		// to index 9.
		if (VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_11) || VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_12) ) {
		return setValue(10, amount);
		}

		return setValue(9, amount );
	}
	
	public MetadataBuilder setGlowing() {
		return setValue(0, (byte) 0x40);
	}
	
	public MetadataBuilder setSilent() {
		return setValue(4, true);
	}
	
	public MetadataBuilder setNoGravity() {
		return setValue(5, true);
	}
	
	public MetadataBuilder setHealth(float amount) {
		return setValue(7, amount);
	}
	
	public MetadataBuilder setAir(int amount) {
		return setValue(1, amount);
	}

	public WrappedDataWatcher getData() {
		return data;
	}

}
