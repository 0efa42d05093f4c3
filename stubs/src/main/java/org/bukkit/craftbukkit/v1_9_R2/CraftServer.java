// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R2.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.StandardMessenger;

public class CraftServer implements Server {
	public final File folder;
	// The description of the plug-in being constructed, read by the JavaPlugin constructor
	public PluginDescriptionFile loading;
	public final CraftWorld world = new CraftWorld("world");
	public boolean printMessages;
	private final SimplePluginManager pluginManager = new SimplePluginManager();
	private final CraftScheduler scheduler = new CraftScheduler();
	private final StandardMessenger messenger = new StandardMessenger();
	private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, String> permissionDefaults = new HashMap<>();
	private final List<String> consoleCommands = new CopyOnWriteArrayList<>();
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			System.out.println(strip(message));
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public boolean isOp() {
			return true;
		}
	};

	private CraftServer(File folder) {
		this.folder = folder;
	}

	// Creates the server in the folder and enables the plug-ins of the plugin.yml files on the class path
	public static CraftServer start(File folder) throws Exception {
		CraftServer server = new CraftServer(folder);
		Bukkit.setServer(server);
		List<PluginDescriptionFile> descriptions = new ArrayList<>();
		Enumeration<URL> urls = CraftServer.class.getClassLoader().getResources("plugin.yml");
		while (urls.hasMoreElements()) {
			try (InputStream in = urls.nextElement().openStream()) {
				PluginDescriptionFile d = new PluginDescriptionFile(in);
				int at = descriptions.size();
				for (int i = 0; i < descriptions.size(); i++) {
					PluginDescriptionFile o = descriptions.get(i);
					if (o.getDepend().contains(d.getName()) || o.getSoftDepend().contains(d.getName())) at = Math.min(at, i);
				}
				descriptions.add(at, d);
			}
		}
		for (PluginDescriptionFile d : descriptions) server.sync(() -> server.load(d));
		return server;
	}

	private Void load(PluginDescriptionFile d) throws Exception {
		loading = d;
		JavaPlugin plugin = (JavaPlugin) Class.forName(d.getMain()).getDeclaredConstructor().newInstance();
		for (String name : d.getCommands().keySet()) commands.put(name.toLowerCase(), new PluginCommand(name, plugin));
		permissionDefaults.putAll(d.getPermissionDefaults());
		pluginManager.enablePlugin(plugin);
		return null;
	}

	// Lets a player join in world "world" at (0.5, 64, 0.5), standing on stone
	public CraftPlayer join(String name, boolean op) {
		world.getBlockAt(0, 63, 0).setType(Material.STONE);
		CraftPlayer player = new CraftPlayer(this, name, op, new Location(world, 0.5, 64, 0.5));
		sync(() -> {
			players.add(player);
			world.entities.add(player);
			pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
		});
		return player;
	}

	public void quit(Player player) {
		sync(() -> {
			if (!players.contains(player)) return;
			pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
			players.remove(player);
			world.entities.remove(player);
		});
	}

	public void stop() {
		sync(() -> {
			Plugin[] plugins = pluginManager.getPlugins();
			for (int i = plugins.length - 1; i >= 0; i--) pluginManager.disablePlugin(plugins[i]);
		});
		scheduler.shutdown();
	}

	// Runs on the tick thread and waits for the result
	public <T> T sync(Callable<T> task) {
		if (isPrimaryThread()) {
			try {
				return task.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		try {
			return scheduler.mainThread.submit(task).get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void sync(Runnable task) {
		sync(() -> {
			task.run();
			return null;
		});
	}

	public List<String> getConsoleCommands() {
		return consoleCommands;
	}

	// Stand-in only: the default of a permission as plugin.yml gives it ("op" for one it does not name)
	public String getPermissionDefault(String name) {
		return permissionDefaults.getOrDefault(name, "op");
	}

	@Override
	public SimplePluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CraftScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public StandardMessenger getMessenger() {
		return messenger;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableList(players);
	}

	@Override
	public Player getPlayer(String name) {
		// Exact names only, ignoring case; Bukkit's getPlayer also matches the start of a name,
		// such as Pla for Player.
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) return player;
		}
		return null;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	@Override
	public int broadcastMessage(String message) {
		// Every online player gets the message with no permission check; Bukkit sends it only to
		// holders of bukkit.broadcast.user.
		console.sendMessage(message);
		for (Player player : players) player.sendMessage(message);
		return players.size();
	}

	// Runs a command of a plug-in; a line that is none is recorded for the console (vanilla commands are not rebuilt)
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (!isPrimaryThread()) return sync(() -> dispatchCommand(sender, commandLine));
		String[] args = commandLine.split(" ");
		PluginCommand command = getPluginCommand(args[0]);
		if (command != null) {
			// Runs the executor with no permission check and ignores its result; Bukkit's
			// PluginCommand tests the command's permission first and sends the usage text when the
			// executor returns false.
			command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
			return true;
		}
		if (sender != console) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		consoleCommands.add(commandLine);
		System.out.println("[Console command] " + commandLine);
		return true;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public boolean isPrimaryThread() {
		return scheduler.isPrimaryThread();
	}

	public static String strip(String message) {
		return message == null ? null : message.replaceAll("\u00A7.", "");
	}

	// Start: the server in -Dserver.folder (default ./run), one op player (name from the arguments, default Player)
	// whose commands are the lines of standard input; what the player is sent is printed
	public static void main(String[] args) throws Exception {
		CraftServer server = start(new File(System.getProperty("server.folder", "run")));
		server.printMessages = true;
		CraftPlayer player = server.join(args.length > 0 ? args[0] : "Player", true);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.startsWith("/")) line = line.substring(1);
			if (!line.isEmpty()) player.performCommand(line);
		}
		Thread.sleep(1000);
		server.stop();
		System.exit(0);
	}
}
