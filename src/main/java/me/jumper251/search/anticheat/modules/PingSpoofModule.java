/*
 * Flags players whose reported ping stays at zero across consecutive keep-alive replies. A
 * ProtocolLib listener on incoming keep-alive packets keeps a per-name run length in a concurrent
 * map and resets it on any non-zero ping. Once the run reaches five, it adds strikes and records
 * ping and TPS, then flags and notifies when the configured threshold is reached.
 */
package me.jumper251.search.anticheat.modules;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.concurrent.ConcurrentHashMap;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.entity.Player;

public class PingSpoofModule extends CustomModule {
	
	private PacketAdapter packetAdapter;
	
	/**
	 * Consecutive zero-ping keep-alives per player name; after a reset the entry is absent rather
	 * than zero.
	 */
	private ConcurrentHashMap<String, Integer> suspiciousPing = new ConcurrentHashMap<>();
	
	public PingSpoofModule() {
		super(ModuleType.PINGSPOOF, Category.MISC);
	}
	
	@Override
	public void register() {
		super.register();
		setupListener();
	}
	
	@Override
	public void unregister() {
		super.unregister();
		ProtocolLibrary.getProtocolManager().removePacketListener(packetAdapter);
	}
	
	private void setupListener() {
		packetAdapter = new PacketAdapter(SEARCH.getInstance(), ListenerPriority.NORMAL, 
				PacketType.Play.Client.KEEP_ALIVE) {
			@Override
			public void onPacketReceiving(PacketEvent event) {
				Player p = event.getPlayer();
				// Players without PlayerData, exempt, not safely online or already flagged are
				// skipped, and their counter is left as it was.
				if (!PlayerManager.exists(p.getName())) return;
				PlayerData pd = PlayerManager.getPlayerData(p.getName());
				ViolationInfo vli = pd.getViolationInfo();
				if (pd.canBypass(getType())) return;
				if (!pd.isOnlineSafe()) return;
				if (vli.isFlagged(getType())) return;
				
				int ping = pd.getPing();
				if (ping == 0) {
					addCount(p.getName());
					// This cannot be null here, since addCount has just stored the entry.
					int count = suspiciousPing.get(p.getName());
					// Integer division makes runs below five cost nothing, and the cost grows with
					// the run: counts 5 to 9 add one strike each, so ten straight zero pings add
					// 1×5 + 2 = 7 strikes.
					int toAdd = count / 5;
					if (toAdd > 0) {
						vli.addPingRecord(getType(), ping);
						vli.addTpsRecord(getType(), LaggUtils.getTPS());
						vli.addStrikes(getType(), toAdd);
						if (count > vli.getHighest(getType())) vli.setHighest(getType(), count);
						if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
							vli.flag(getType());
							ModuleManager.notify(getMessage().setData(pd, getType()).build());
								
						}
					}
				} else resetCount(p.getName());
				
			}
		};
		ProtocolLibrary.getProtocolManager().addPacketListener(packetAdapter);
	}
	
	private void addCount(String name) {
		int curr = 0;
		if (suspiciousPing.containsKey(name)) curr = suspiciousPing.get(name);
		int newVal = curr + 1;
		suspiciousPing.put(name, newVal);
	}
	
	private void resetCount(String name) {
		if (suspiciousPing.containsKey(name)) suspiciousPing.remove(name);
	}
	

}
