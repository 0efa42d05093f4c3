/*
 * Game servers call startBukkitThread to receive notify messages on ConfigManager.PORT, and call
 * send to reach the proxy at BUNGEE_HOST and BUNGEE_PORT. The proxy calls startBungeeThread on
 * BungeeFileWriter.PORT. There a handshake gets the game server a port from ServerProvider and
 * records its address, and a notify message is forwarded to every registered server. Violation
 * data is stored or looked up by player name. Each listener is one daemon thread serving one
 * connection at a time.
 */
package me.jumper251.search.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BiFunction;

import me.jumper251.search.SEARCH;
import me.jumper251.search.bungee.BungeeFileWriter;
import me.jumper251.search.bungee.SEARCHBungee;
import me.jumper251.search.bungee.ServerProvider;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.packets.types.Packet;
import me.jumper251.search.packets.types.PacketGetViolationData;
import me.jumper251.search.packets.types.PacketNotifyMessage;
import me.jumper251.search.packets.types.PacketServerHandshake;
import me.jumper251.search.packets.types.PacketUpdateViolationData;
import me.jumper251.search.packets.utils.Encryption;
import me.jumper251.search.packets.utils.ViolationPacketData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.utils.LogUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Link between the game servers and the proxy. One request per connection: the sender writes one
 * frame, the receiver answers with one frame; a frame is an int length followed by the packet
 * (or answer) serialized and encrypted with Encryption. The proxy runs without the Bukkit classes,
 * so they are only named inside the anonymous handler of startBukkitThread.
 */
public class PacketManager {

	public static boolean bungee;

	/**
	 * Milliseconds for connecting and for each blocking read, so a silent peer frees the thread
	 * after five seconds.
	 */
	private static final int TIMEOUT = 5000;

	private static ServerSocket bukkitServer, bungeeServer;

	/** Address each registered game server's handshake came from (proxy side). */
	private static HashMap<UUID, InetAddress> addresses = new HashMap<>();

	/**
	 * Sends a packet to the proxy and returns its answer, or null when it can't be reached or
	 * answers nothing.
	 */
	public static Object send(Packet packet) {
		try {
			// Connect, timeout and decryption errors all become null, the same as an empty answer.
			return exchange(packet, ConfigManager.BUNGEE_HOST, ConfigManager.BUNGEE_PORT);
		} catch (Exception e) {
			return null;
		}
	}

	public static void startBukkitThread() {
		bukkitServer = listen(ConfigManager.PORT, new BiFunction<Object, InetAddress, Object>() {
			@Override
			public Object apply(Object packet, InetAddress address) {
				if (!(packet instanceof PacketNotifyMessage)) return null;
				PacketNotifyMessage notify = (PacketNotifyMessage) packet;

				// Handed to the server thread, since this handler runs on the socket thread and
				// Bukkit's player API belongs on the main thread.
				new BukkitRunnable() {
					@Override
					public void run() {
						if (notify.isBroadcast()) {
							Bukkit.broadcastMessage(notify.getMessage());
							return;
						}
						for (Player all : Bukkit.getOnlinePlayers()) {
							if (all.hasPermission("search.notify") && PlayerManager.getPlayerData(all.getName()).receivesNotifications()) {
								all.sendMessage(notify.getMessage());
							}
						}
					}
				}.runTask(SEARCH.getInstance());
				// Answers before the message is shown, so the sender doesn't wait for the next
				// tick.
				return null;
			}
		});
	}

	public static void stopBukkitThread() {
		close(bukkitServer);
	}

	public static void startBungeeThread() {
		bungeeServer = listen(BungeeFileWriter.PORT, new BiFunction<Object, InetAddress, Object>() {
			@Override
			public Object apply(Object packet, InetAddress address) {
				return handleBungee(packet, address);
			}
		});
	}

	public static void stopBungeeThread() {
		close(bungeeServer);
	}

	private static Object handleBungee(Object packet, InetAddress address) {
		if (packet instanceof PacketServerHandshake) {
			UUID key = ((PacketServerHandshake) packet).getKey();
			int port = ServerProvider.getFreePort();

			// A negative port means none is free; the key then stays unregistered, but its address
			// is still recorded.
			if (port >= 0) ServerProvider.registerServer(key, port);
			addresses.put(key, address);
			// Null when the port range is used up.
			return ServerProvider.servers.get(key);
		}

		if (packet instanceof PacketNotifyMessage) {
			// Loops over a copy of the keys because a failed delivery unregisters that server
			// inside the loop.
			for (UUID key : new ArrayList<>(ServerProvider.servers.keySet())) {
				try {
					exchange((Packet) packet, addresses.get(key).getHostAddress(), ServerProvider.servers.get(key));
				} catch (Exception e) {
					// A server that can't be reached is dropped and gets nothing more until it
					// sends a new handshake.
					ServerProvider.unregisterServer(key);
					addresses.remove(key);
				}
			}
		}

		if (packet instanceof PacketUpdateViolationData) {
			ViolationPacketData data = ((PacketUpdateViolationData) packet).getData();
			// Keyed by player name; a newer record replaces the older one.
			SEARCHBungee.violationData.put(data.getName(), data);
		}

		if (packet instanceof PacketGetViolationData) {
			return SEARCHBungee.violationData.get(((PacketGetViolationData) packet).getName());
		}
		return null;
	}

	private static Object exchange(Packet packet, String host, int port) throws Exception {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			write(socket, packet);
			return read(socket);
		}
	}

	private static ServerSocket listen(int port, final BiFunction<Object, InetAddress, Object> handler) {
		try {
			final ServerSocket server = new ServerSocket(port);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!server.isClosed()) {
						// Connections are served one after another, so a slow peer holds back the
						// next sender for up to TIMEOUT.
						try (Socket socket = server.accept()) {
							socket.setSoTimeout(TIMEOUT);
							// The handler's result, null included, is passed to write as the one
							// answer frame the sender waits for.
							write(socket, handler.apply(read(socket), socket.getInetAddress()));
						} catch (Exception e) {
							// Closing the server socket makes accept throw; that expected
							// exception is not logged.
							if (!server.isClosed()) LogUtils.log("Packet error: " + e);
						}
					}
				}
			}, "SEARCH-Packets");

			// A daemon thread doesn't keep the JVM running at shutdown.
			thread.setDaemon(true);
			thread.start();
			return server;
		} catch (IOException e) {
			LogUtils.log("Could not listen on port " + port + ": " + e.getMessage());
			// Null makes the matching stop method do nothing.
			return null;
		}
	}

	private static void write(Socket socket, Object object) throws Exception {
		byte[] data = Encryption.encrypt(object);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// The length prefix tells read how large a buffer to fill: a 300-byte payload goes out as
		// 4 length bytes, then 300 bytes.
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	private static Object read(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return Encryption.decrypt(data);
	}

	private static void close(ServerSocket server) {
		try {
			if (server != null) server.close();
		} catch (IOException e) {
		}
	}
}
