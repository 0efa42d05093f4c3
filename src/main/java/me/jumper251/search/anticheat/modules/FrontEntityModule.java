/*
 * Runs a two-stage combat check built on FrontEntityCheck. Damage events first count each
 * attacker's hits per one-second window. Enough hits, outside a per-player cooldown, create a
 * FrontEntityCheck, store it in playerChecks and start it. While that check is valid, later damage
 * events either cancel the hit or mark the check's last hit. Meanwhile a ProtocolLib listener
 * watches use-entity packets, and when the packet targets one of the check's three IDs, the entity
 * the player is looking at is damaged and knocked back. register adds that packet listener,
 * unregister removes it, and quitting ends and drops the player's check.
 */
package me.jumper251.search.anticheat.modules;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.FrontEntityCheck;
import me.jumper251.search.anticheat.utils.Utilities;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.listener.listenerbase.ICombatBase;
import me.jumper251.search.listener.listenerbase.IPlayerBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import search.com.comphenix.packetwrapper.WrapperPlayClientUseEntity;

public class FrontEntityModule extends CustomModule implements ICombatBase, IPlayerBase {

	private PacketAdapter packetAdapter;
	/**
	 * Shared between the packet listener and the Bukkit event handlers, so it is a concurrent map
	 * keyed by the Player object.
	 */
	private ConcurrentHashMap<Player , FrontEntityCheck> playerChecks = new ConcurrentHashMap<>();
	
	/**
	 * Name-keyed state for the hit-rate stage: the start of the current counting window, the hits
	 * in that window, and when the last check was started.
	 */
	private HashMap<String, Long> lastTime = new HashMap<>();
	private HashMap<String, Integer> hits = new HashMap<>();
	private HashMap<String, Long> cooldown = new HashMap<>();
	
	/**
	 * These config values are read once, when the module is constructed; CHECK_WAIT is compared in
	 * whole seconds and NEEDED_HITS is the number of hits per window that starts a check.
	 */
	private int CHECK_WAIT = getInt("check_wait");
	private int NEEDED_HITS = getInt("needed_hits");
	private boolean ONLY_PLAYERS = getBoolean("only_players");
	
	public FrontEntityModule() {
		super(ModuleType.FRONT_ENTITY, Category.COMBAT);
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
	
	
	@SuppressWarnings("deprecation")
	private void setupListener() {
		this.packetAdapter = new PacketAdapter(SEARCH.getInstance(), new PacketType[] { WrapperPlayClientUseEntity.TYPE }) {
			@Override
			public void onPacketReceiving(PacketEvent event) {
				if(event.getPacketType() == WrapperPlayClientUseEntity.TYPE) {
                    int entID = new WrapperPlayClientUseEntity(event.getPacket()).getTargetID();
                   
                    
                    FrontEntityCheck check = playerChecks.get(event.getPlayer());
                    if (check != null) {
                    	
                    	// Only use-entity packets aimed at one of the three IDs held by the
                    	// player's check go further.
                    	if (check.getCenterId() == entID ||
                    	    check.getLeftId() == entID ||
                    	    check.getRightId() == entID) {
                    		
                    		// The entity that gets damaged is whatever the player is looking at,
                    		// not the entity named by the packet.
                    		Entity target = Utilities.getTarget(event.getPlayer());
                    		Player player = event.getPlayer();
                    		
                    		if (target instanceof Player) {
                    			PlayerData td = PlayerManager.getPlayerData(target.getName());
                    			// A player target whose last velocity timestamp is under 150 ms
                    			// old is left alone.
                    			if (td != null && td.getLastVelocity() != null) {
                    				 Long diff = System.currentTimeMillis() - td.getLastVelocity();
                    				 if (diff < 150) {
                    					 return;
                    				 }
                    			}    			
                    		}
                    		
                    		if (target != null && target instanceof Damageable) {
                    			double distance = target.getLocation().distance(event.getPlayer().getLocation());
                    			
                    			if (distance < 5.0) {
                    				
                    				// Damage and knock back the looked-at entity on the main thread
                    				new BukkitRunnable() {
										
										@Override
										public void run() {
											Damageable d = (Damageable) target;
											d.damage(1.0);
   
	                    					double Ax = player.getLocation().getX();
	                    					double Ay = player.getLocation().getY();
	                    					double Az = player.getLocation().getZ();
	                    					double Bx = target.getLocation().getX();
	                    					double By = target.getLocation().getY();
	                    					double Bz = target.getLocation().getZ();
	                    					double x = Bx - Ax;
	                    					double y = By - Ay;
	                    					double z = Bz - Az;
	                    					// Knockback points from attacker to target with length
	                    					// 0.5 before Y is replaced by 0.17. For example,
	                    					// attacker (0, 64, 0) and target (3, 64, 4) give (3,
	                    					// 0, 4), normalized to (0.6, 0, 0.8), scaled to (0.3,
	                    					// 0, 0.4), then Y set to 0.17. Any height difference
	                    					// shrinks the horizontal part.
	                    					Vector v = new Vector(x, y, z).normalize().multiply(0.5).setY(0.17);
	                    					target.setVelocity(v);
										}
									}.runTask(SEARCH.getInstance());
                    				
                    				
                    			}
                    			
                    		}
                    		
                    	}
                    	
                    }
                   
                }
			}
		};

		ProtocolLibrary.getProtocolManager().addPacketListener(this.packetAdapter);
	}

	@Override
	public void onDamageEntityByEntity(EntityDamageByEntityEvent e) {
		
		// With only_players set, only player victims are checked; otherwise every damaged entity
		// is.
		if (e.getEntity() instanceof Player || !ONLY_PLAYERS) {
			Player p = (Player)e.getDamager();
		
			PlayerData pd = PlayerManager.getPlayerData(p.getName());
			ViolationInfo vli = pd.getViolationInfo();
			
			if (pd.canBypass(getType())) return;
			
			// Stage two: this attacker already has a running, valid check.
			if (playerChecks.containsKey(p) && playerChecks.get(p).isValid()) {
				
				// Lag or an existing flag cancels the hit outright instead of feeding the check.
				if (LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS || vli.isFlagged(getType())) {
					e.setCancelled(true);
					return;
				}
						
				double distance = p.getLocation().distance(e.getEntity().getLocation());
				double yDiff = e.getEntity().getLocation().getY() - p.getLocation().getY();
				
				
				// Marks the check when the victim is more than 1.5 blocks away and less than 2
				// blocks above the attacker; victims below the attacker always pass the height
				// test.
				if (distance > 1.5 && yDiff < 2.0) {
					playerChecks.get(p).setLastHit(true);
				}
							
				
			} else {
				
				Long time = System.currentTimeMillis();
				if (cooldown.containsKey(p.getName())) {
					Long lastCheck = cooldown.get(p.getName());
					Long checkDiff = time - lastCheck;
					
					// toSeconds truncates, so 2,999 ms counts as 2 seconds, and a new check waits
					// until CHECK_WAIT whole seconds have passed since the last one started.
					long check = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
					
					if (check < CHECK_WAIT) return;
				}
				
				if (!lastTime.containsKey(p.getName())) {
					lastTime.put(p.getName(), System.currentTimeMillis());
				}
				
				if (!hits.containsKey(p.getName())) {
					hits.put(p.getName(), 0);
				}
				
				// Once a window is at least one whole second old, the count restarts at zero
				// before this hit is added.
				Long lastAttackDiff = time - lastTime.get(p.getName());
				Long attackDiffSec = TimeUnit.MILLISECONDS.toSeconds(lastAttackDiff);
			
				if (attackDiffSec >= 1) {
					hits.put(p.getName(), 0);
					lastTime.put(p.getName(), System.currentTimeMillis());
				}
				
				int currHits = hits.get(p.getName());
				int newHits = currHits + 1;
				hits.put(p.getName(), newHits);
				
				int hps = hits.get(p.getName());
				
				// Example: with needed_hits 5, the fifth hit in one window records the cooldown
				// time and starts a fresh check, overwriting any ended check stored for this
				// player.
				if (hps >= NEEDED_HITS) {
					cooldown.put(p.getName(), time);
					FrontEntityCheck check = new FrontEntityCheck(p);
					playerChecks.put(p, check);
					
					check.startCheck();
				}
				
			}
			
		}
		
	}
	
	/**
	 * Dropping the entry lets the next burst of hits start a check without waiting out CHECK_WAIT.
	 */
	public void resetCooldown(String name) {
		if (cooldown.containsKey(name)) {
			cooldown.remove(name);
		}
	}

	@Override
	public void onJoin(PlayerJoinEvent e) {
		
	}

	@Override
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// A still-valid check is ended before its entry is removed.
		if (playerChecks.containsKey(p)) {
			
			if(playerChecks.get(p).isValid()) {
				playerChecks.get(p).end();
			}
			
			playerChecks.remove(p);
		}
	}

}
