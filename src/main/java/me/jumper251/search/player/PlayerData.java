/*
 * Holds per-player state keyed by name: times of recent moves, teleports, attacks and similar
 * events set by other code, a ViolationInfo that refers back to this object, display and team
 * strings, and a notification toggle. The live Player is looked up through Bukkit by name on every
 * call, so isOnline, hasPermission and getPing all report offline once the server no longer finds
 * that name.
 */
package me.jumper251.search.player;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.MessageBuilder;
import me.jumper251.search.player.handler.PlayerHandler;
import me.jumper251.search.utils.LaggUtils;
import me.jumper251.search.utils.VersionUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerData {

	private String name;
	private String displayName;
	private String scoreboardTeam;

	private ViolationInfo violationInfo;
	
	
	/**
	 * Event times, null until their setters run.
	 */
	private Long lastMoved;
	private Long lastVelocity;
	private Long lastTeleport;
	private Long lastKeepalive;
	private Long lastPacketPosition;
	private Long joinTime;
	private Long lastDeath;
	
	private Long lastLook;
	private Long lastPositionLook;
	
	
	private Long lastAttack;
	/**
	 * Held as a direct Entity reference until replaced.
	 */
	private Entity lastTarget;

	private boolean notifications;

	/**
	 * When online, the stored name becomes the one Bukkit reports, which can differ from the key
	 * PlayerManager.addPlayer used; ViolationInfo is created after this so it sees the final name,
	 * and notifications start on.
	 */
	public PlayerData(String name) {
		this.name = name;
		if (isOnline())
			this.name = getPlayer().getName();
		this.violationInfo = new ViolationInfo(this);
		this.notifications = true;
	}

	/**
	 * Reads the ping through reflection: the CraftPlayer class for the running server version, its
	 * getHandle result, then that class's own ping field. Being offline, any reflection failure or
	 * a negative value all give -1.
	 */
	public int getPing() {
		int ping = -1;
		
		if (isOnline()) {
			try {
			
				Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + VersionUtil.VERSION + ".entity.CraftPlayer");
			
				Object craftPlayer = craftPlayerClass.cast(getPlayer());
				Method getHandle = craftPlayer.getClass().getMethod("getHandle");
				Object entityPlayer = getHandle.invoke(craftPlayer);
				Field pingField = entityPlayer.getClass().getDeclaredField("ping");
				ping = pingField.getInt(entityPlayer);
				
				if (ping < 0) {
					ping = -1;
				}
				
			}catch(Exception ex) {
				
			}
		}
		
		return ping;
	}

	public boolean hasPermission(String perm) {
		if (isOnline()) {
			if (getPlayer().hasPermission(perm)) return true;
		}
		
		return false;
	}
	
	/**
	 * Checks the permission search.bypass plus the lowercase module name first, e.g.
	 * search.bypass.reach for a module named Reach, then asks PlayerHandler.
	 */
	public boolean canBypass(ModuleType type) {
		if (hasPermission("search.bypass." + type.getName().toLowerCase())) {
			return true;
		}else if(PlayerHandler.canBypass(this, type)){
			return true;
		}

		return false;
	}
	
	public boolean isOnline() {
		if (getPlayer() != null)
			return true;
		return false;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void toggleNotifications() {
		this.notifications = !notifications;
	}

	public boolean receivesNotifications() {
		return notifications;
	}

	public Player getPlayer() {
		return Bukkit.getPlayer(name);
	}

	/**
	 * True only once at least 12 whole seconds have passed since join; TimeUnit truncates, so
	 * 11,999 ms gives 11 and false, and an unset join time gives false.
	 */
	public boolean isOnlineSafe() {
		if (getJoinTime() == null) {
			return false;
		}
		Long time = System.currentTimeMillis();
		Long joinTime = getJoinTime();
		Long diff = time - joinTime;

		Long sec = TimeUnit.MILLISECONDS.toSeconds(diff);

		if (sec >= 12) {
			return true;
		}

		return false;
	}

	/**
	 * Fills the name and ping placeholders; the player must be online, as getPlayer returns null
	 * otherwise.
	 */
	public void sendMessage(MessageBuilder message) {
		getPlayer().sendMessage(message.set("name", getName()).set("ping", LaggUtils.getPingString(getPing())).build());
	}

	public ViolationInfo getViolationInfo() {
		return violationInfo;
	}

	public Long getLastMoved() {
		return lastMoved;
	}

	public Long getLastTeleport() {
		return lastTeleport;
	}

	public Long getLastVelocity() {
		return lastVelocity;
	}

	public Long getLastKeepalive() {
		return lastKeepalive;
	}

	public void setLastMoved(Long lastMoved) {
		this.lastMoved = lastMoved;
	}

	public Long getLastPacketPosition() {
		return lastPacketPosition;
	}

	public Long getJoinTime() {
		return joinTime;
	}

	public Long getLastDeath() {
		return lastDeath;
	}

	public Long getLastLook() {
		return lastLook;
	}

	public Long getLastPositionLook() {
		return lastPositionLook;
	}
	
	public Long getLastAttack() {
		return lastAttack;
	}
	
	public Entity getLastTarget() {
		return lastTarget;
	}
	
	public String getScoreboardTeam() {
		return scoreboardTeam;
	}

	public void setLastTeleport(Long lastTeleport) {
		this.lastTeleport = lastTeleport;
	}

	public void setLastVelocity(Long lastVelocity) {
		this.lastVelocity = lastVelocity;
	}
	
	
	public void setLastKeepalive(Long lastKeepalive) {
		this.lastKeepalive = lastKeepalive;
	}

	public void setLastPacketPosition(Long lastPacketPosition) {
		this.lastPacketPosition = lastPacketPosition;
	}

	public void setJoinTime(Long joinTime) {
		this.joinTime = joinTime;
	}
	
	public void setLastDeath(Long lastDeath) {
		this.lastDeath = lastDeath;
	}
	
	public void setLastLook(Long lastLook) {
		this.lastLook = lastLook;
	}
	
	public void setLastPositionLook(Long lastPositionLook) {
		this.lastPositionLook = lastPositionLook;
	}
	
	public void setLastAttack(Long lastAttack) {
		this.lastAttack = lastAttack;
	}
	
	public void setLastTarget(Entity lastTarget) {
		this.lastTarget = lastTarget;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setScoreboardTeam(String scoreboardTeam) {
		this.scoreboardTeam = scoreboardTeam;
	}
}
