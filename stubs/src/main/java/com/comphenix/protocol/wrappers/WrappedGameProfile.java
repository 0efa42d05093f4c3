// Stand-in for ProtocolLib's WrappedGameProfile, written for this project's tests; only the members the plug-in calls.
package com.comphenix.protocol.wrappers;

import java.util.UUID;

public class WrappedGameProfile {

	private final String name;

	public WrappedGameProfile(UUID id, String name) {
		// The id is dropped here.
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
