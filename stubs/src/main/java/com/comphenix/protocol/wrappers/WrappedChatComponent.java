// Stand-in for ProtocolLib's WrappedChatComponent, written for this project's tests; only the type (PlayerInfoData's display name).
package com.comphenix.protocol.wrappers;

public class WrappedChatComponent {
}
