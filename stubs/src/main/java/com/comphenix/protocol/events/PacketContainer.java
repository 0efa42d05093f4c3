// Stand-in for ProtocolLib's PacketContainer, written for this project's tests: a packet's fields kept per field type,
// read and written by index; a field never written reads as Java's default for its type.
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

public class PacketContainer {

	private final PacketType type;
	private final Map<Class<?>, List<Object>> fields = new HashMap<>();

	public PacketContainer(PacketType type) {
		this.type = type;
	}

	public PacketType getType() {
		return type;
	}

	public <T> StructureModifier<T> getSpecificModifier(Class<T> fieldType) {
		// Reads of unwritten fields give null here even for a primitive type:
		// getSpecificModifier(int.class) shares getIntegers' list but reads unset entries as null,
		// where ProtocolLib would read the field's real value.
		return modifier(fieldType, null);
	}

	private synchronized <T> StructureModifier<T> modifier(Class<?> fieldType, Object unset) {
		List<Object> values = fields.get(fieldType);
		if (values == null) fields.put(fieldType, values = new ArrayList<>());
		// Any index can be written here because the list grows on demand, whereas ProtocolLib's
		// modifiers cover only the fields the packet class really has and throw for an index
		// beyond them.
		return new StructureModifier<>(values, unset);
	}

	public StructureModifier<Integer> getIntegers() {
		return modifier(int.class, 0);
	}

	public StructureModifier<Double> getDoubles() {
		return modifier(double.class, 0D);
	}

	public StructureModifier<Byte> getBytes() {
		return modifier(byte.class, (byte) 0);
	}

	public StructureModifier<Boolean> getBooleans() {
		return modifier(boolean.class, false);
	}

	public StructureModifier<int[]> getIntegerArrays() {
		return modifier(int[].class, null);
	}

	public StructureModifier<String> getStrings() {
		return modifier(String.class, null);
	}

	public StructureModifier<UUID> getUUIDs() {
		return modifier(UUID.class, null);
	}

	public StructureModifier<ItemStack> getItemModifier() {
		return modifier(ItemStack.class, null);
	}

	public StructureModifier<EnumWrappers.PlayerDigType> getPlayerDigTypes() {
		return modifier(EnumWrappers.PlayerDigType.class, null);
	}

	public StructureModifier<EnumWrappers.PlayerInfoAction> getPlayerInfoAction() {
		return modifier(EnumWrappers.PlayerInfoAction.class, null);
	}

	public StructureModifier<List<PlayerInfoData>> getPlayerInfoDataLists() {
		return modifier(PlayerInfoData.class, null);
	}

	public StructureModifier<WrappedDataWatcher> getDataWatcherModifier() {
		return modifier(WrappedDataWatcher.class, null);
	}

	public StructureModifier<List<WrappedWatchableObject>> getWatchableCollectionModifier() {
		return modifier(WrappedWatchableObject.class, null);
	}

	// Entity fields are the packet's int fields holding entity ids, looked up in the given world.
	public StructureModifier<Entity> getEntityModifier(final World world) {
		final StructureModifier<Integer> ids = getIntegers();
		// Only read works on this modifier: write reaches the null list and throws
		// NullPointerException, whereas ProtocolLib's entity modifier can write an entity's id.
		return new StructureModifier<Entity>(null, null) {
			@Override
			public Entity read(int index) {
				for (Entity entity : world.getEntities()) {
					if (entity.getEntityId() == ids.read(index)) return entity;
				}
				return null;
			}
		};
	}
}
