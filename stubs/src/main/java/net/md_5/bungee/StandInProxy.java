// Stand-in for the BungeeCord proxy, written for this project's tests: loads the plug-ins of a folder through the real
// PluginManager, runs until end of standard input, then disables them. Start: java -cp <stubs jar + deps>
// net.md_5.bungee.StandInProxy [plugin folder, default run-proxy/plugins]
package net.md_5.bungee;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager;
	private final File pluginsFolder;

	public StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		ProxyServer.setInstance(this);
		this.pluginManager = new PluginManager(this);
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInProxy proxy = new StandInProxy(new File(args.length > 0 ? args[0] : "run-proxy/plugins"));
		proxy.pluginsFolder.mkdirs();
		proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		while (System.in.read() != -1);
		// Console input is read and thrown away, so typed lines run no commands as they would on
		// BungeeCord; only end of input stops the proxy.
		proxy.stop();
	}

	@Override
	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			try {
				plugin.onDisable();
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
			}
		}
		System.exit(0);
	}

	@Override
	public void stop(String reason) {
		stop();
	}

	@Override
	public String getName() {
		return "StandInProxy";
	}

	@Override
	public String getVersion() {
		// A fixed string, whereas BungeeCord reports the version of the build that is running.
		return "1.21-R0.4";
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	/**
	 * Every override below throws this, whereas BungeeCord returns its players, servers,
	 * scheduler, console and config, so a plug-in calling any of them fails here.
	 */
	private static UnsupportedOperationException none() {
		return new UnsupportedOperationException("not in the stand-in proxy");
	}

	@Override public String getTranslation(String name, Object... args) { throw none(); }
	@Override public Collection<ProxiedPlayer> getPlayers() { throw none(); }
	@Override public int getOnlineCount() { throw none(); }
	@Override public ProxiedPlayer getPlayer(String name) { throw none(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { throw none(); }
	@Override public Map<String, ServerInfo> getServers() { throw none(); }
	@Override public ServerInfo getServerInfo(String name) { throw none(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw none(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw none(); }
	@Override public ReconnectHandler getReconnectHandler() { throw none(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw none(); }
	@Override public void registerChannel(String channel) { throw none(); }
	@Override public void unregisterChannel(String channel) { throw none(); }
	@Override public Collection<String> getChannels() { throw none(); }
	@Override public String getGameVersion() { throw none(); }
	@Override public int getProtocolVersion() { throw none(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw none(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw none(); }
	@Override public CommandSender getConsole() { throw none(); }
	@Override public TaskScheduler getScheduler() { throw none(); }
	@Override public void broadcast(String message) { throw none(); }
	@Override public void broadcast(BaseComponent... message) { throw none(); }
	@Override public void broadcast(BaseComponent message) { throw none(); }
	@Override public Collection<String> getDisabledCommands() { throw none(); }
	@Override public ProxyConfig getConfig() { throw none(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { throw none(); }
	@Override public Title createTitle() { throw none(); }
	@Override public Unsafe unsafe() { throw none(); }
}
