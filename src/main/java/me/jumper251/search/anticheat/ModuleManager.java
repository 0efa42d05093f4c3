/*
 * Creates a check module for each ModuleType that has a matching branch and stores every created
 * module in the static modules map. Only the modules whose config entry is enabled get registered,
 * so disabled modules stay in the map but inactive. registerModules reads ConfigManager, so
 * configs must already be loaded, as SEARCH.onEnable does. getModule and getActiveModules read the
 * map. notify routes detection text either as one packet in BUNGEE broadcast mode or straight to
 * online players who hold the permission and have notifications on.
 */
package me.jumper251.search.anticheat;

import java.util.HashMap;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.modules.AttackFrequencyNCPModule;
import me.jumper251.search.anticheat.modules.AutoclickerModule;
import me.jumper251.search.anticheat.modules.BadPacketsModule;
import me.jumper251.search.anticheat.modules.FightSpeedNCPModule;
import me.jumper251.search.anticheat.modules.FlyNCPModule;
import me.jumper251.search.anticheat.modules.FlyingFrequencyNCPModule;
import me.jumper251.search.anticheat.modules.FrontEntityModule;
import me.jumper251.search.anticheat.modules.GlideModule;
import me.jumper251.search.anticheat.modules.ImprobableNCPModule;
import me.jumper251.search.anticheat.modules.InventoryActionModule;
import me.jumper251.search.anticheat.modules.ItemCheckModule;
import me.jumper251.search.anticheat.modules.KillauraModule;
import me.jumper251.search.anticheat.modules.MultipleActionsModule;
import me.jumper251.search.anticheat.modules.NukerNCPModule;
import me.jumper251.search.anticheat.modules.PacketCheckModule;
import me.jumper251.search.anticheat.modules.PingSpoofModule;
import me.jumper251.search.anticheat.modules.ReachModule;
import me.jumper251.search.anticheat.modules.VehicleMovementModule;
import me.jumper251.search.anticheat.modules.WaterwalkModule;
import me.jumper251.search.anticheat.types.Module;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.packets.PacketManager;
import me.jumper251.search.packets.types.PacketNotifyMessage;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.utils.LogUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ModuleManager {

	/**
	 * Holds enabled and disabled modules alike; only isEnabled tells them apart, and
	 * getActiveModules relies on it.
	 */
	public static HashMap<ModuleType, Module> modules = new HashMap<>();
	
	
	/**
	 * Each type is compared against every branch. A type with no branch creates nothing and is
	 * never put in the map, so getModule later returns null for it.
	 */
	public static void registerModules() {	
		for (ModuleType type : ModuleType.values()) {
			
			// Every branch follows the same pattern: construct the module, call register only if
			// enabled, then store it regardless.
			if (type == ModuleType.FLY_NCP) {
				FlyNCPModule module = new FlyNCPModule();
				// The config key is type.getName(); with it disabled, register is skipped but the
				// instance is still stored below.
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			} 
			
			if (type == ModuleType.WATERWALK) {
				WaterwalkModule module = new WaterwalkModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			} 
			
			if (type == ModuleType.BADPACKETS) {
				BadPacketsModule module = new BadPacketsModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			} 
			
			if (type == ModuleType.GLIDE) {
				GlideModule module = new GlideModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			} 
			
			if (type == ModuleType.KILLAURA) {
				KillauraModule module = new KillauraModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			} 

			if (type == ModuleType.ITEM_CHECK) {
				ItemCheckModule module = new ItemCheckModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			} 
			
			if (type == ModuleType.AUTOCLICKER) {
				AutoclickerModule module = new AutoclickerModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			} 
			
			if (type == ModuleType.PACKET_CHECK) {
				PacketCheckModule module = new PacketCheckModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.REACH) {
				ReachModule module = new ReachModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.IMPROBABLE_NCP) {
				ImprobableNCPModule module = new ImprobableNCPModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.NUKER_NCP) {
				NukerNCPModule module = new NukerNCPModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.FIGHT_SPEED_NCP) {
				FightSpeedNCPModule module = new FightSpeedNCPModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.ATTACKFREQUENCY_NCP) {
				AttackFrequencyNCPModule module = new AttackFrequencyNCPModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.FLYINGFREQUENCY_NCP) {
				FlyingFrequencyNCPModule module = new FlyingFrequencyNCPModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.PINGSPOOF) {
				PingSpoofModule module = new PingSpoofModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.FRONT_ENTITY) {
				FrontEntityModule module = new FrontEntityModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.MULTIPLE_ACTIONS) {
				MultipleActionsModule module = new MultipleActionsModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.INVENTORY_ACTION) {
				InventoryActionModule module = new InventoryActionModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
			
			if (type == ModuleType.VEHICLE_MOVEMENT) {
				VehicleMovementModule module = new VehicleMovementModule();
				if (ConfigManager.isEnabled(type.getName())) module.register();
				modules.put(type, module);
			}
		}
		
		// Logs the count reported by isEnabled across the map, not the map size, so disabled
		// modules are excluded.
		LogUtils.log("Registered " + getActiveModules() + " modules.");
	}
	
	/**
	 * Returns the ModuleType as Module object.
	 * @param type
	 * @return
	 */
	public static Module getModule(ModuleType type) {
		// Returns null for types that registerModules never stored, so callers must check the
		// result.
		if (!modules.containsKey(type)) return null;
		return modules.get(type);
	}
	
	/**
	 * Returns the number of enabled modules
	 * @return
	 */
	public static int getActiveModules() {
		// Counts the stored modules whose isEnabled returns true. Example: 19 stored modules with
		// 3 disabled in config should log 16, as long as registering sets the enabled state.
		int count = 0;
		for (Module m : modules.values()) {
			if (m.isEnabled()) count++;
		}
		return count;
	}


	/**
	 * Notify online players about a detection by a check
	 * @param message
	 */
	public static void notify(String message) {
		
		// A null message is dropped without any output.
		if (message == null) return;
		
		// Both BUNGEE and BROADCAST_MESSAGE must be set to use the packet route; in that case
		// nothing is sent to local players here. If either flag is off, the local loop runs.
		if (ConfigManager.BUNGEE && ConfigManager.BROADCAST_MESSAGE) {
			PacketNotifyMessage packet = new PacketNotifyMessage(SEARCH.PREFIX2 + message, false);
			PacketManager.send(packet);
				
		} else {
			for (Player all : Bukkit.getOnlinePlayers()) {
				
				// The permission is checked first, so player data is only looked up for players
				// holding search.notify.
				if (all.hasPermission("search.notify")) {
					PlayerData pd = PlayerManager.getPlayerData(all.getName());
					// pd is used without a null check, so getPlayerData must return data for every
					// online player holding the permission. Players who turned notifications off
					// are skipped.
					if (!pd.receivesNotifications()) continue;
					
					// Uses the same PREFIX2 as the packet route, so both routes show the same
					// prefix.
					all.sendMessage(SEARCH.PREFIX2 + message);
				}
				
			}
		}
	}
	
}
