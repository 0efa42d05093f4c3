/*
 * Detects walking on water: on each horizontal move it checks whether the player stands at the
 * water surface without anything that could hold them up. Each such move extends a per-player
 * counter in inWater, and any other move clears it. Past five moves the module cancels the move
 * for flagged or lagging players, and otherwise adds strikes until it flags the player and
 * notifies staff.
 */
package me.jumper251.search.anticheat.modules;

import java.util.HashMap;

import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.Utilities;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.listener.listenerbase.IMovementBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;

public class WaterwalkModule extends CustomModule implements IMovementBase {

	/**
	 * Run of consecutive hovering moves per player name; a plain HashMap, so it is only touched
	 * from onMove.
	 */
	private HashMap<String, Integer> inWater = new HashMap<>();
	
    public WaterwalkModule() {
		super(ModuleType.WATERWALK, Category.MOVEMENT);
	}
	
	@Override
    public void onMove(PlayerMoveEvent e) {
    	    	
        Player p = e.getPlayer();
        PlayerData pd = PlayerManager.getPlayerData(p.getName());
    
        // Checks end here for bypassing, flying and riding players without touching their counter.
        if (pd.canBypass(getType())) return;
        
        if (p.isFlying() || p.isInsideVehicle()) return;
        
        Location from = e.getFrom();
        Location to = e.getTo();
        
        ViolationInfo vli = pd.getViolationInfo();
        
        // Purely vertical moves are ignored and leave the counter as it is.
        if (from.getX() != to.getX() || from.getZ() != to.getZ()) {
	        	// Any velocity applied within the last 1000 ms, such as knockback, skips the
	        	// check.
	        	if (pd.getLastVelocity() != null && (System.currentTimeMillis() - pd.getLastVelocity()) <= 1000) return;
	        	
	        	// Still water 0.3 below the feet, water at +0.3 by the utility check, and no still
	        	// water 0.5 above means the player is at the surface rather than swimming.
	        	if (p.getLocation().clone().add(0, -0.3, 0).getBlock().getType() == Material.STATIONARY_WATER && Utilities.isOnWater(p, 0.3) && 
	        			p.getLocation().clone().add(0, 0.5, 0).getBlock().getType() != Material.STATIONARY_WATER) {
	        		
	        		// Boats, lily pads, steps, vines and elytra gliding each explain standing over
	        		// water, so they clear the run.
	        		if (Utilities.isOnEntity(p, EntityType.BOAT) ||  Utilities.isOnLilyPad(p) || Utilities.isOnSteps(p) || Utilities.isOnVine(p) || Utilities.isGlidingWithElytra(p)) {
	        			resetCount(p.getName());
	        			return;
	        		}
	        		
	    			if (Utilities.isHoveringOverWater(p.getLocation())) {
	    				
	    				 addCount(p.getName());
	    				 
	    				 int count = inWater.get(p.getName());
	    				 
	    				 // The first five hovering moves never have an effect; the sixth and later
	    				 // ones do.
	    				 if (count > 5) {
		    				 if (vli.isFlagged(getType()) ||
		    						 LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >=  ConfigManager.CANCEL_POINTS) {
			    				// A flagged or lagging player has the move cancelled and gets no
			    				// strikes.
			    				e.setCancelled(true);
		    				 	return;
		    				 }
		    				 
		    				 // A count of 6 adds nothing, 7 to 13 add 1 each, and 14 adds 2; every
		    				 // later move keeps adding.
		    				 int toAdd = count / 7;
		    				 if (toAdd > 0) {
		    					vli.addStrikes(getType(), toAdd);
		    					vli.addPingRecord(getType(), pd.getPing());
		    					vli.addTpsRecord(getType(), LaggUtils.getTPS());
		    					if (count > vli.getHighest(getType())) {
		    					   vli.setHighest(getType(), count);
		    					}
		    					// The flag is set before the notice is sent, the reverse of the
		    					// vehicle check; no move is cancelled here.
		    					if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
		    						vli.flag(getType());
		    						ModuleManager.notify(getMessage().setData(pd, getType()).build());
		    					}
		    				 }
	    				 }
	    			} else {
	    		        resetCount(p.getName());
	                }

	        	} else {
	        		resetCount(p.getName());
	            }
	        	   
    		}
	    }
    
    private void addCount(String name) {
        int curr = 0;
        if (inWater.containsKey(name)) {
            curr = inWater.get(name);
        }
        
        int newVal = curr + 1;
        inWater.put(name, newVal);
    }
    
    private void resetCount(String name) {
        if (inWater.containsKey(name)) {
        	inWater.remove(name);
        }
    }
	/**
	 * The two empty handlers satisfy IMovementBase; this check needs only movement.
	 */
	@Override
	public void onVelocity(PlayerVelocityEvent e) {}
	@Override
	public void onTeleport(PlayerTeleportEvent e) {}
	
}
