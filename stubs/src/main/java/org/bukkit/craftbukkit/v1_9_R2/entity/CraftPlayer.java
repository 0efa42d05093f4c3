// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.v1_9_R2.EntityPlayer;
import org.bukkit.Achievement;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftInventoryPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerAchievementAwardedEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class CraftPlayer extends CraftLivingEntity implements Player {
	private final CraftServer server;
	private final String name;
	private final EntityPlayer handle = new EntityPlayer();
	private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
	private final List<String> messages = new CopyOnWriteArrayList<>();
	private final CraftInventoryPlayer inventory = new CraftInventoryPlayer();
	/**
	 * Starts with every achievement, so awardAchievement fires nothing until one is removed; on
	 * Bukkit a new player has none.
	 */
	private final Set<Achievement> achievements = EnumSet.allOf(Achievement.class);
	private volatile boolean op, flying, sneaking;
	private volatile float flySpeed = 0.1f, walkSpeed = 0.2f;
	private volatile GameMode gameMode = GameMode.SURVIVAL;
	private volatile String kickReason;
	private InventoryView openView;

	public CraftPlayer(CraftServer server, String name, boolean op, Location location) {
		super(EntityType.PLAYER, location);
		this.server = server;
		this.name = name;
		this.op = op;
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void setPermission(String permission, boolean value) {
		permissions.put(permission.toLowerCase(), value);
	}

	public String getKickReason() {
		return kickReason;
	}

	// Host side: the client moves the player; PlayerMoveEvent on the tick thread, the move is made unless cancelled
	public boolean move(Location to) {
		return server.sync(() -> {
			PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
			Bukkit.getPluginManager().callEvent(event);
			if (event.isCancelled()) return false;
			location = event.getTo().clone();
			return true;
		});
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		if (server.printMessages) System.out.println(CraftServer.strip(message));
	}

	@Override
	public boolean hasPermission(String name) {
		Boolean value = permissions.get(name.toLowerCase());
		if (value != null) return value;
		String def = server.getPermissionDefault(name.toLowerCase());
		return def.equals("true") || (def.equals("op") && op) || (def.matches("not ?op|!op") && !op);
	}

	@Override
	public boolean isOp() {
		return op;
	}

	@Override
	public boolean isOnline() {
		return server.getOnlinePlayers().contains(this);
	}

	@Override
	public void kickPlayer(String message) {
		// No PlayerKickEvent is fired, so the kick cannot be cancelled as on Bukkit.
		kickReason = message;
		server.quit(this);
	}

	@Override
	public boolean performCommand(String command) {
		return server.dispatchCommand(this, command);
	}

	@Override
	public void setVelocity(Vector velocity) {
		PlayerVelocityEvent event = new PlayerVelocityEvent(this, velocity.clone());
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) super.setVelocity(event.getVelocity());
	}

	@Override
	public boolean teleport(Location location) {
		PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone());
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		this.location = event.getTo().clone();
		return true;
	}

	@Override
	public void setHealth(double health) {
		if (health > 0) dead = false;
		super.setHealth(health);
	}

	@Override
	protected void die() {
		dead = true;
		// Drops are always empty and dropped exp 0; Bukkit lists the player's items as drops
		// unless keepInventory is on.
		Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this, new ArrayList<>(), 0, name + " died"));
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public GameMode getGameMode() {
		return gameMode;
	}

	@Override
	public void setGameMode(GameMode mode) {
		// No PlayerGameModeChangeEvent is fired here, unlike Bukkit, where cancelling it keeps the
		// old mode.
		gameMode = mode;
	}

	@Override
	public synchronized InventoryView getOpenInventory() {
		return openView != null ? openView : new InventoryView(this, inventory);
	}

	@Override
	public synchronized InventoryView openInventory(Inventory inventory) {
		closeInventory();
		InventoryView view = new InventoryView(this, inventory);
		InventoryOpenEvent event = new InventoryOpenEvent(view);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) return null;
		return openView = view;
	}

	@Override
	public synchronized void closeInventory() {
		if (openView == null) return;
		Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(openView));
		openView = null;
	}

	@Override
	public boolean isFlying() {
		return flying;
	}

	@Override
	public void setFlying(boolean value) {
		// Accepts true without flight allowed, where Bukkit throws IllegalArgumentException.
		flying = value;
	}

	@Override
	public float getFlySpeed() {
		return flySpeed;
	}

	@Override
	public void setFlySpeed(float value) {
		// No range check here or in setWalkSpeed; Bukkit rejects values outside -1 to 1.
		flySpeed = value;
	}

	@Override
	public float getWalkSpeed() {
		return walkSpeed;
	}

	@Override
	public void setWalkSpeed(float value) {
		walkSpeed = value;
	}

	@Override
	public boolean isSneaking() {
		return sneaking;
	}

	@Override
	public void setSneaking(boolean sneak) {
		sneaking = sneak;
	}

	// The client awards an achievement it does not have: PlayerAchievementAwardedEvent, kept unless cancelled
	@Override
	public void awardAchievement(Achievement achievement) {
		if (achievements.contains(achievement)) return;
		PlayerAchievementAwardedEvent event = new PlayerAchievementAwardedEvent(this, achievement);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) achievements.add(achievement);
	}

	@Override
	public void removeAchievement(Achievement achievement) {
		achievements.remove(achievement);
	}
}
