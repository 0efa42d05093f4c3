// Stand-in for ProtocolLib's StructureModifier, written for this project's tests: the packet's fields of one type, by index.
package com.comphenix.protocol.reflect;

import java.util.List;

public class StructureModifier<T> {

	private final List<Object> values;
	private final Object unset;

	public StructureModifier(List<Object> values, Object unset) {
		this.values = values;
		this.unset = unset;
	}

	@SuppressWarnings("unchecked")
	public T read(int index) {
		// Past the end gives unset; ProtocolLib throws.
		return (T) (index < values.size() ? values.get(index) : unset);
	}

	public StructureModifier<T> write(int index, T value) {
		while (values.size() <= index) values.add(unset);
		values.set(index, value);
		return this;
	}
}
