/*
 * Counts hits whose horizontal distance exceeds a configured limit and turns repeated ones into
 * strikes. Each such hit by a non-creative, non-exempt player extends a per-name run, and any hit
 * back inside the limit clears it. Hits made while flagged or under heavy lag are cancelled
 * instead of counted.
 */
package me.jumper251.search.anticheat.modules;

import java.util.HashMap;

import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.listener.listenerbase.ICombatBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;
import me.jumper251.search.utils.MathUtils;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ReachModule extends CustomModule implements ICombatBase {
	
	private HashMap<String, Integer> reachViolations = new HashMap<String, Integer>();
	
	private double MAX_DISTANCE =  getDouble("max_distance");
	
	
	public ReachModule() {
		super(ModuleType.REACH, Category.COMBAT);
		// The configured distance is squared once here, so a max_distance of 4 is compared as 16
		// against the getXZ result.
		MAX_DISTANCE *= MAX_DISTANCE;
	}

	@Override
	public void onDamageEntityByEntity(EntityDamageByEntityEvent e) {
		// The cast requires the damager to be a Player.
		final Player p = (Player) e.getDamager();
		PlayerData pd = PlayerManager.getPlayerData(p.getName());
		if (pd.canBypass(getType())) return;
		if (p.getGameMode() == GameMode.CREATIVE) return;
		ViolationInfo vli = pd.getViolationInfo();
		double dist = MathUtils.getXZ(p.getLocation(), e.getEntity().getLocation());
		
		// Distances of 100 or more fall to the reset branch, the same as in-range hits.
		if (dist > MAX_DISTANCE && dist < 100) {
			// While flagged, or when lag points from ping and TPS reach the cancel limit, the hit
			// is blocked and the run is left unchanged.
			if (vli.isFlagged(getType()) || LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS) {
				e.setCancelled(true);
				return;
			}

			addCount(p.getName());
			int count = reachViolations.get(p.getName());
			// From the second consecutive long hit, count/2 strikes are added per hit: counts 2
			// and 3 add one each, and 4 and 5 add two each.
			if (count >= 2) {
				int toAdd = count / 2;
				vli.addPingRecord(getType(), pd.getPing());
				vli.addTpsRecord(getType(), LaggUtils.getTPS());
				vli.addStrikes(getType(), toAdd);
				// The highest value is stored as the distance truncated to an int.
				if (dist > vli.getHighest(getType())) vli.setHighest(getType(), (int) dist);
				if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
					vli.flag(getType());
					ModuleManager.notify(getMessage().setData(pd, getType()).build());
				}
			}
		} else resetCount(p.getName());
	}
	
	private void addCount(String name) {
		int curr = 0;
		if (reachViolations.containsKey(name)) curr = reachViolations.get(name);
		int newVal = curr + 1;
		reachViolations.put(name, newVal);
		
	}
	
	private void resetCount(String name) {
		if (reachViolations.containsKey(name)) reachViolations.remove(name);
	}

}
