/*
 * Detects players whose boat or horse keeps climbing in the air, using incoming ProtocolLib
 * packets rather than Bukkit events. Steer-vehicle packets only clear the stored height when a
 * player dismounts. Vehicle-move packets compare the new Y with the last stored Y. Each rise made
 * away from water extends a per-player run counter. Once the run is long enough, strikes are added
 * until the configured threshold ejects the player, notifies staff and flags them.
 */
package me.jumper251.search.anticheat.modules;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.concurrent.ConcurrentHashMap;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.Utilities;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import search.com.comphenix.packetwrapper.WrapperPlayClientSteerVehicle;
import search.com.comphenix.packetwrapper.WrapperPlayClientVehicleMove;

public class VehicleMovementModule extends CustomModule {

	private PacketAdapter packetAdapter;
	
	/**
	 * Last vehicle Y from each player's move packets, keyed by player name. It is written after
	 * every checked packet and dropped on dismount, so the first packet after remounting compares
	 * against itself.
	 */
	private ConcurrentHashMap<String, Double> lastY = new ConcurrentHashMap<>();
	/**
	 * Length of each player's current run of suspicious climbs, keyed by player name; any packet
	 * that does not climb, or that touches water, removes the entry.
	 */
	private ConcurrentHashMap<String, Integer> suspiciousDifference = new ConcurrentHashMap<>();
	
	private boolean CHECK_HORSE;
	private boolean CHECK_BOAT;
	
    public VehicleMovementModule() {
		super(ModuleType.VEHICLE_MOVEMENT, Category.MOVEMENT);
		
		// Both toggles are read once here, so a config change only applies to a newly constructed
		// module.
		this.CHECK_BOAT = getBoolean("check_boat");
		this.CHECK_HORSE = getBoolean("check_horse");
	}
    
    @Override
    public void register() {
    	super.register();
    	setupListener();
    }
    
    @Override
    public void unregister() {
    	super.unregister();
    	// Removes the ProtocolLib listener added in setupListener; super.unregister alone only
    	// covers Bukkit event handlers.
    	ProtocolLibrary.getProtocolManager().removePacketListener(packetAdapter);
    }

	private void setupListener() {
		packetAdapter = new PacketAdapter(SEARCH.getInstance(), WrapperPlayClientSteerVehicle.TYPE, WrapperPlayClientVehicleMove.TYPE) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
            	if (event.getPacketType() == WrapperPlayClientSteerVehicle.TYPE) {
            		 WrapperPlayClientSteerVehicle packet = new WrapperPlayClientSteerVehicle(event.getPacket());
            		 
            		 // Forgetting the height on dismount stops a later ride from being compared
            		 // with where the old one ended.
            		 if (packet.isUnmount() && lastY.containsKey(event.getPlayer().getName())) {
            			lastY.remove(event.getPlayer().getName());
            		 }
            		 
            	} 
            	
            	if (event.getPacketType() == WrapperPlayClientVehicleMove.TYPE) {
	               WrapperPlayClientVehicleMove packet = new WrapperPlayClientVehicleMove(event.getPacket());
	               
	               Player p = event.getPlayer();
	               
	               PlayerData pd = PlayerManager.getPlayerData(p.getName());
	               ViolationInfo vli = pd.getViolationInfo();
	               
	               if (pd.canBypass(getType())) return;
	               
	               if (p.isInsideVehicle()) {
	            	   Entity vehicle = p.getVehicle();
	            	   EntityType type = vehicle.getType();
	            	   
	            	   // Boats and horses are each checked only when their own config toggle is
	            	   // on; every other vehicle type is ignored by the next line.
	            	   if ((type == EntityType.BOAT && !CHECK_BOAT) || (type == EntityType.HORSE && !CHECK_HORSE)) return;
	            	   if (type != EntityType.BOAT && type != EntityType.HORSE) return;
	            	   
	            	   double y = packet.getY();
	            	   // Without a stored height the previous Y equals the current one, so yDiff
	            	   // is 0 and the run is reset.
	            	   double lastYPos = y;
	            	   if (lastY.containsKey(p.getName())) {
	            		   lastYPos = lastY.get(p.getName());
	            	   }
	            	   
	            	   double yDiff = y - lastYPos;
	            	   
	            	   // Only a rise of more than 0.005 blocks per packet counts; level or falling
	            	   // movement resets the run.
	            	   if (yDiff  > 0.005) {
	            		   // The rider counts as airborne only when no water is found at offsets
	            		   // -1, 0 and -0.5.
	            		   boolean sky = !Utilities.isOnWater(p, -1) && !Utilities.isOnWater(p, 0);
	            		   
	            		   if (sky && !Utilities.isOnWater(p, -0.5)) {
	            			   addCount(p.getName());
	            			   // addCount has just written this entry, so get cannot return null
	            			   // here.
	            			   int current = suspiciousDifference.get(p.getName());
	            			   
	            			   int needed = 10;
	            			   // A boat needs a shorter run than a horse, because a horse can jump
	            			   // legitimately.
	            			   if (type == EntityType.BOAT) needed = 4;
		            		   
	            			   // Boat example: a run of 4 gives 1 strike and a run of 9 gives 2.
	            			   // Every further packet in the run adds strikes again, so they grow
	            			   // faster the longer the climb lasts.
	            			   int toAdd = current / needed;
	            			   if (toAdd > 0) {
	            				   // An already-flagged player, or one whose lag points reach
	            				   // CANCEL_POINTS, gets no strike; the player is ejected and the
	            				   // vehicle removed instead.
	            				   if (vli.isFlagged(getType()) ||
	            				 			LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >=  ConfigManager.CANCEL_POINTS) {
		            					   p.eject();
		            					   if (vehicle != null && !vehicle.isDead() && vehicle.isValid()) vehicle.remove();
	            					   return;
	            				   } else {
		            					vli.addStrikes(getType(), toAdd);
		            					vli.addPingRecord(getType(), pd.getPing());
		            					vli.addTpsRecord(getType(), LaggUtils.getTPS());
		            					
		            					// Keeps the longest run seen for this check in the
		            					// violation record.
		            					if (current > vli.getHighest(getType())) {
		            					   vli.setHighest(getType(), current);
		            					}
		            					
		            					// When the threshold is reached, the player is ejected,
		            					// the notice includes the vehicle type, and the flag is
		            					// set last.
		            					if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
		            						p.eject();
		            						ModuleManager.notify(getMessage().setData(pd, getType()).set("type", type.toString()).build());
		            						vli.flag(getType());
		            					}
	            				   }
	            				   
	            			   }
		            		   
	            		   } else  {
		            		resetCount(p.getName());
		                	}
	            		   
	            	   } else {
	            		   resetCount(p.getName());
	            	   }
	               
	            	   // Skipped by the early return above, so after a vehicle is removed the
	            	   // stored height stays until the player dismounts.
	            	   lastY.put(p.getName(), y);
	               }
            	}
            }
        };
        ProtocolLibrary.getProtocolManager().addPacketListener(packetAdapter);
	}
	
    private void addCount(String name) {
        int curr = 0;
        if (suspiciousDifference.containsKey(name)) {
            curr = suspiciousDifference.get(name);
        }
        
        int newVal = curr + 1;
        suspiciousDifference.put(name, newVal);
    }
    
    private void resetCount(String name) {
        if (suspiciousDifference.containsKey(name)) {
        	suspiciousDifference.remove(name);
        }
    }
	
}
