// Stand-in for ProtocolLib's PlayerInfoData, written for this project's tests; one entry of a player-info packet.
package com.comphenix.protocol.wrappers;

public class PlayerInfoData {

	private final WrappedGameProfile profile;

	public PlayerInfoData(WrappedGameProfile profile, int latency, EnumWrappers.NativeGameMode gameMode, WrappedChatComponent displayName) {
		// Latency, game mode and display name are dropped.
		this.profile = profile;
	}

	public WrappedGameProfile getProfile() {
		return profile;
	}
}
