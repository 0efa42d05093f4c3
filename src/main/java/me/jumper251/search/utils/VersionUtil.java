/*
 * Reads the server's internal version from the CraftBukkit package name and uses it to reach
 * version-specific classes by reflection.
 */
package me.jumper251.search.utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VersionUtil {

	/**
	 * The fourth segment of the server class's package, e.g. v1_9_R2; evaluated once when the
	 * class loads.
	 */
	public static final String VERSION = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];

	public enum VersionEnum {
		V1_8, V1_9, V1_10, V1_11, V1_12
	}

	public static boolean isCompatible(VersionEnum version) {
		// V1_9 becomes "v1_9_" and matches v1_9_R2; the trailing underscore stops a prefix such as
		// v1_1 from matching v1_10.
		return VERSION.startsWith(version.name().toLowerCase() + "_");
	}

	public static void sendPacket(Player p, Object packet) throws Exception {
		// Walks player to handle to playerConnection and calls sendPacket with the version's
		// Packet class, all by reflection; any missing member throws.
		Object handle = p.getClass().getMethod("getHandle").invoke(p);
		Object connection = handle.getClass().getField("playerConnection").get(handle);
		connection.getClass().getMethod("sendPacket", Class.forName("net.minecraft.server." + VERSION + ".Packet")).invoke(connection, packet);
	}
}
