// Stand-in for ProtocolLib's EnumWrappers, written for this project's tests; only the enums the plug-in uses.
package com.comphenix.protocol.wrappers;

public class EnumWrappers {

	public enum PlayerDigType {
		START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_HELD_ITEMS
	}

	public enum PlayerInfoAction {
		ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, REMOVE_PLAYER
	}

	public enum NativeGameMode {
		NOT_SET, SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
	}
}
