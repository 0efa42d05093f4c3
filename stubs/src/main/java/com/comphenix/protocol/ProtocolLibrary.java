// Stand-in for ProtocolLib, written for this project's tests; only the members the plug-in calls.
package com.comphenix.protocol;

public class ProtocolLibrary {

	private static final ProtocolManager manager = new ProtocolManager();

	public static ProtocolManager getProtocolManager() {
		return manager;
	}
}
