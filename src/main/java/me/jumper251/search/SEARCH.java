/*
 * Serves as the plugin entry point. onEnable loads configuration first, because later steps read
 * its flags. It then sets up the TPS task, events, commands, check modules, timers and action
 * handlers, does an optional proxy handshake when BUNGEE is set, and finishes with metrics, the
 * updater and the replay bridge. onDisable runs the stored banwave and stops the packet thread in
 * BUNGEE mode. The static instance, tpsTask, metrics and updater fields stay null until onEnable
 * assigns them.
 */
package me.jumper251.search;

import java.util.UUID;

import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.packets.PacketManager;
import me.jumper251.search.packets.types.PacketServerHandshake;
import me.jumper251.search.player.ActionManager;
import me.jumper251.search.player.handler.CustomActionHandler;
import me.jumper251.search.player.handler.DefaultActionHandler;
import me.jumper251.search.utils.LaggUtils;
import me.jumper251.search.utils.LogUtils;
import me.jumper251.search.utils.Metrics;
import me.jumper251.search.utils.ReplayBridge;
import me.jumper251.search.utils.SEARCHManager;
import me.jumper251.search.utils.TPSTask;
import me.jumper251.search.utils.Updater;

import org.bukkit.plugin.java.JavaPlugin;

public class SEARCH extends JavaPlugin {

	public static TPSTask tpsTask;
	public static Metrics metrics;
	public static Updater updater;

	/**
	 * A new random key is made on each class load, so every server start sends a different key in
	 * the handshake.
	 */
	public static final UUID SERVER_KEY = UUID.randomUUID();
	public static final String PREFIX = "\u00A78[\u00A7cSEARCH\u00A78] \u00A7r\u00A77";
	public static final String PREFIX2 = "\u00A7c\u00A7lSEARCH \u00A77\u00A7l\u00BB \u00A7r\u00A77";

	public static SEARCH instance;

	@Override
	public void onDisable() {

		LogUtils.log("Disabling SEARCH Anticheat v" + this.getDescription().getVersion());

		// Runs the stored banwave before unload so pending entries are acted on.
		ActionManager.executeBanwave();

		if (ConfigManager.BUNGEE) {
			PacketManager.stopBukkitThread();
		}

	}

	@Override
	public void onEnable() {
		// Assigned first so that anything called below through getInstance sees this plugin.
		instance = this;
		Long start = System.currentTimeMillis();

		// get(0) throws if the plugin description lists no authors.
		LogUtils.log("Loading SEARCH Anticheat v" + this.getDescription().getVersion() + " by " + this.getDescription().getAuthors().get(0));

		ConfigManager.loadConfigs();

		tpsTask = new TPSTask(this);

		SEARCHManager.registerEvents();
		SEARCHManager.registerCommands();

		ModuleManager.registerModules();

		LaggUtils.startTimer();

		ActionManager.registerHandler(new DefaultActionHandler());
		ActionManager.registerCustomHandler(new CustomActionHandler());
	
		if (ConfigManager.BAN_WAVE) ActionManager.startBanwaveRun();

		if (ConfigManager.BUNGEE) {	
			PacketServerHandshake packet = new PacketServerHandshake(SERVER_KEY);		
			// A non-null reply is cast to Integer and used as PORT; a null reply leaves PORT
			// unchanged and the Bukkit thread unstarted.
			Object res = PacketManager.send(packet);	

			if (res != null) {
				ConfigManager.PORT = (Integer) res;
				PacketManager.startBukkitThread();
			}
		}
		
		metrics = new Metrics(this);
		SEARCHManager.addMetrics();

		updater = new Updater();
		
		ReplayBridge.getInstance().initiateBridge();
		ReplayBridge.getInstance().cleanupReplays();


		LogUtils.log("Finished (" + (System.currentTimeMillis() - start)+"ms)");
	}

	public static SEARCH getInstance() {
		return instance;
	}


}
