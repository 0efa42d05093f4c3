/*
 * Detects gliding: falling while moving sideways at least as far as the drop, repeated over
 * consecutive moves. onMove keeps a per-name counter in suspiciousRelativeMoves. addCount raises
 * it on each suspicious move, and resetCount clears it on any move that breaks the pattern. At
 * five or more, the player is either pulled down or given strikes. The velocity and teleport
 * callbacks do nothing.
 */
package me.jumper251.search.anticheat.modules;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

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

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;

public class GlideModule extends CustomModule implements IMovementBase {
	
	private HashMap<String, Integer> suspiciousRelativeMoves = new HashMap<>();
	
	public GlideModule() {
		super(ModuleType.GLIDE, Category.MOVEMENT);
	}
	
	
	@Override
	public void onMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		PlayerData pd = PlayerManager.getPlayerData(p.getName());
		
		if (p.isFlying() || p.getGameMode() == GameMode.CREATIVE) return;
		if (pd.canBypass(getType())) return;
		
		if(Utilities.isGlidingWithElytra(p)) { return; }
		
		Location from = e.getFrom();
		Location to = e.getTo();
		ViolationInfo vli = pd.getViolationInfo();
		
		// Players with raised fly or walk speed are skipped entirely, and their counter is left as
		// it is.
		if (p.getFlySpeed() <= 0.1f && p.getWalkSpeed() <= 0.2f) {
			if (Utilities.isAround(p.getLocation(), Material.AIR)) {
				double yDiff = to.getY() - from.getY();
				// Example: a drop of 0.1 with an X change of 0.25 counts as suspicious; either the
				// X or the Z change alone is enough.
				double zDiff = Math.abs(to.getZ() - from.getZ());
				double xDiff = Math.abs(to.getX() - from.getX());
				
				// Rising or level moves end the streak.
				if (yDiff >= 0) {
					resetCount(p.getName());
					return;
				}
				
				// Falling while moving horizontally at least as fast as downwards
				if (zDiff >= Math.abs(yDiff) || xDiff >= Math.abs(yDiff)) {
					
					// Defaults to 5, so a player with no velocity record counts as not recently
					// pushed. After a push, truncation keeps 4,999 ms at 4 seconds, so the count
					// is cleared until 5 whole seconds have passed.
					Long sec = 5L;
					
					if (pd.getLastVelocity() != null) {
						Long lastVelocity = pd.getLastVelocity();
						Long time = System.currentTimeMillis();
						
						Long diff = time - lastVelocity;
						sec = TimeUnit.MILLISECONDS.toSeconds(diff);
					}

			
					if (sec >= 5L) {
						addCount(p.getName());
						int count = suspiciousRelativeMoves.get(p.getName());
						
						if (count >= 5) {
							// Lagging or already flagged players get no strikes; instead their
							// move is redirected to 8 blocks below where it started.
							if (vli.isFlagged(getType()) || LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS) {
								e.setTo(from.clone().subtract(0, 8 ,0));
								return;
							}
							
							// Counts 5 to 9 give no strikes. From 10 on, every further suspicious
							// move adds count / 10 (a count of 23 adds 2), so strikes build
							// quickly over a long glide.
							int toAdd = count / 10;
							if (toAdd > 0) {
								vli.addStrikes(getType(), toAdd);
								vli.addPingRecord(getType(), pd.getPing());
								vli.addTpsRecord(getType(), LaggUtils.getTPS());
								if (count > vli.getHighest(getType())) {
									vli.setHighest(getType(), count);
								}
							}
											
							if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
								vli.flag(getType());
								ModuleManager.notify(getMessage().setData(pd, getType()).build());
							}
						}
						
					} else {
						resetCount(p.getName());
					}
					
				
				} else {
					resetCount(p.getName());
				}
				
			} else {
				resetCount(p.getName());
			}
		}
		
		
	}
	
	@Override
	public void onVelocity(PlayerVelocityEvent e) {
		
	}
	
	@Override
	public void onTeleport(PlayerTeleportEvent e) {
		
	}

	
	/**
	 * A name with no entry starts at 1.
	 */
	private void addCount(String name) {
		int curr = 0;
		if (suspiciousRelativeMoves.containsKey(name)) {
			curr = suspiciousRelativeMoves.get(name);
		}
		
		int newVal = curr + 1;
		
		suspiciousRelativeMoves.put(name, newVal);
	}
	
	private void resetCount(String name) {
		if (suspiciousRelativeMoves.containsKey(name)) {
			suspiciousRelativeMoves.remove(name);
		}
	}
}
