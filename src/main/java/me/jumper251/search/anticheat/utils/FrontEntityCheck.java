package me.jumper251.search.anticheat.utils;

import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.npc.INPC;
import me.jumper251.search.anticheat.utils.npc.MetadataBuilder;
import me.jumper251.search.anticheat.utils.npc.NPC;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Puts three invisible entities (centre, left, right) in the player's line of sight, seen by that
 * player only and kept in front of it while it moves. A fair hit lands on them first; a hit on the
 * real target past them is counted. After DURATION ticks they are removed and the hits judged.
 */
public class FrontEntityCheck {

	/**
	 * 40 ticks is two seconds at the normal 20 ticks per second.
	 */
	private static final int DURATION = 40;
	/**
	 * DISTANCE is blocks ahead of the eyes; SIDE is the sideways step per side, so the outer
	 * entities sit 0.6 blocks off the centre one.
	 */
	private static final double DISTANCE = 1.2, SIDE = 0.6;
	private static final ModuleType TYPE = ModuleType.FRONT_ENTITY;

	private Player player;
	private INPC center = new NPC(NPC.randomName()), left = new NPC(NPC.randomName()), right = new NPC(NPC.randomName());
	private int hits;
	private volatile boolean valid;
	private BukkitRunnable task;

	public FrontEntityCheck(Player player) {
		this.player = player;
	}

	public void startCheck() {
		if (!player.isOnline()) return;
		valid = true;
		// One invisible metadata object is shared by all three entities.
		WrappedDataWatcher data = new MetadataBuilder(player).setInvisible().getData();
		int ping = PlayerManager.getPlayerData(player.getName()).getPing();
		for (int i = -1; i <= 1; i++) {
			INPC npc = entity(i);
			npc.setData(data);
			// Yaw + 180 turns the entities to face the player.
			npc.setYaw(player.getLocation().getYaw() + 180);
			npc.spawn(spot(i), ping, player);
		}

		task = new BukkitRunnable() {
			int ticks;
			Location last = player.getLocation();

			public void run() {
				// ++ticks makes the timer end on its DURATION-th run, and a player who left ends
				// it at once, so the entities are removed either way.
				if (++ticks >= DURATION || !player.isOnline()) {
					end();
					return;
				}
				Location now = player.getLocation();
				// Moves only after a shift of more than 0.1 blocks (0.01 squared) or any turn, so
				// a still player gets no teleport packets.
				if (now.distanceSquared(last) > 0.01 || now.getYaw() != last.getYaw() || now.getPitch() != last.getPitch()) {
					last = now;
					for (int i = -1; i <= 1; i++) {
						entity(i).setYaw(now.getYaw() + 180);
						entity(i).teleport(spot(i), false);
					}
				}
			}
		};
		// Starts one tick after spawning and then runs every tick.
		task.runTaskTimer(SEARCH.getInstance(), 1, 1);
	}

	private INPC entity(int side) {
		return side < 0 ? left : side > 0 ? right : center;
	}

	/**
	 * Feet of the entity DISTANCE blocks along the line of sight, its body centred on it, moved
	 * sideways by side * SIDE.
	 */
	private Location spot(int side) {
		Location eye = player.getEyeLocation();
		double yaw = Math.toRadians(eye.getYaw());
		// (cos yaw, 0, sin yaw) is horizontal and at right angles to the facing; side -1, 0 and 1
		// give offsets of -0.6, 0 and 0.6 blocks.
		Vector aside = new Vector(Math.cos(yaw), 0, Math.sin(yaw)).multiply(side * SIDE);
		// Minus 0.9 lowers the feet by half a 1.8 block tall player, so the body middle lies on
		// the sight line.
		return eye.clone().add(eye.getDirection().normalize().multiply(DISTANCE)).add(aside).subtract(0, 0.9, 0);
	}

	public int getCenterId() {
		return center.getId();
	}

	public int getLeftId() {
		return left.getId();
	}

	public int getRightId() {
		return right.getId();
	}

	/**
	 * Counts a hit on the real target that went past the entities.
	 */
	public void setLastHit(boolean lastHit) {
		if (lastHit && valid) hits++;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Removes the entities; hit_threshold hits or more add strikes, with the hits as VL, notify
	 * staff and flag at the module's strikes.
	 */
	public void end() {
		// Ends once only, whether the timer or an outside caller gets here first.
		if (!valid) return;
		valid = false;
		if (task != null) task.cancel();
		center.remove();
		left.remove();
		right.remove();

		PlayerData pd = PlayerManager.getPlayerData(player.getName());
		// Without PlayerData, or with fewer hits than hit_threshold, nothing is recorded.
		if (pd == null || hits < ConfigManager.getValueInt(TYPE, "hit_threshold")) return;
		ViolationInfo vli = pd.getViolationInfo();
		// No strikes while already flagged, or while the lag points from ping and TPS reach
		// CANCEL_POINTS.
		if (vli.isFlagged(TYPE) || LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS) return;

		vli.addPingRecord(TYPE, pd.getPing());
		vli.addTpsRecord(TYPE, LaggUtils.getTPS());
		vli.addStrikes(TYPE, hits);
		if (hits > vli.getHighest(TYPE)) vli.setHighest(TYPE, hits);

		ModuleManager.notify(ModuleManager.getModule(TYPE).getMessage().setData(pd, TYPE).build());

		if (vli.getStrikes(TYPE) >= ConfigManager.getNeededStrikes(TYPE.getName())) {
			vli.flag(TYPE);
		}
	}
}
