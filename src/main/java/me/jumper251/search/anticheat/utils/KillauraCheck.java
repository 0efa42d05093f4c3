package me.jumper251.search.anticheat.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.modules.PacketCheckModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.npc.INPC;
import me.jumper251.search.anticheat.utils.npc.MetadataBuilder;
import me.jumper251.search.anticheat.utils.npc.NPC;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Spawns bots in a half circle behind the player, seen by that player only and kept behind it
 * while it turns, so a fair player can't aim at them. After DURATION ticks the bots are removed
 * and the bots hit are judged.
 */
public class KillauraCheck {

	private static final int DURATION = 40;
	private static final double RADIUS = 2.0;
	private static final ModuleType TYPE = ModuleType.KILLAURA;

	private Player player;
	/**
	 * Maps an id to its bot; setKilled and getEntitiesSpawned callers read it.
	 */
	private Map<Integer, INPC> entitiesSpawned = new ConcurrentHashMap<>();
	private List<INPC> bots = new ArrayList<>();
	/**
	 * Holds each id once, so repeated hits on one bot count as one kill.
	 */
	private Set<Integer> killed = ConcurrentHashMap.newKeySet();
	private volatile boolean valid;
	private BukkitRunnable task;

	public KillauraCheck(Player player) {
		this.player = player;
	}

	/**
	 * Bots take the tab names, teams and pings of other online players (not the player's last
	 * target), the rest random names.
	 */
	public void startCheck() {
		if (!player.isOnline()) return;
		valid = true;
		// With max_bots at zero nothing spawns and end judges zero kills.
		int amount = ConfigManager.getValueInt(TYPE, "max_bots");
		PacketCheckModule packetCheck = (PacketCheckModule) ModuleManager.getModule(ModuleType.PACKET_CHECK);
		List<PlayerData> others = new ArrayList<>();
		for (Player o : Bukkit.getOnlinePlayers()) {
			if (o == player || PlayerManager.getPlayerData(o.getName()) == null) continue;
			// The player's last target is skipped, so no bot copies the one being fought.
			if (packetCheck != null && packetCheck.isLastTarget(player, o.getName())) continue;
			others.add(PlayerManager.getPlayerData(o.getName()));
		}
		// Shuffled so the copied players differ between checks.
		Collections.shuffle(others);

		for (int i = 0; i < amount; i++) {
			// Once others run out, the remaining bots get random names and a ping from 20 to 99.
			PlayerData copy = i < others.size() ? others.get(i) : null;
			String name = copy == null ? NPC.randomName() : copy.getDisplayName() != null ? copy.getDisplayName() : copy.getName();
			NPC bot = new NPC(name);
			bot.setData(new MetadataBuilder(player).getData());
			// With move false only the yaw is set; spawn sends the spot.
			place(bot, i, amount, false);
			bot.spawn(spot(i, amount), copy == null ? ThreadLocalRandom.current().nextInt(20, 100) : copy.getPing(), player);
			if (copy != null && copy.getScoreboardTeam() != null) bot.addToTeam(copy.getScoreboardTeam());
			bots.add(bot);
			entitiesSpawned.put(bot.getId(), bot);
		}

		task = new BukkitRunnable() {
			int ticks;
			Location last = player.getLocation();

			public void run() {
				if (++ticks >= DURATION || !player.isOnline()) {
					end();
					return;
				}
				Location now = player.getLocation();
				// Pitch is ignored here, because the spots depend only on position and yaw.
				if (now.distanceSquared(last) > 0.01 || now.getYaw() != last.getYaw()) {
					last = now;
					for (int i = 0; i < bots.size(); i++) {
						// Killed bots are already removed, so they are not moved again.
						if (!killed.contains(bots.get(i).getId())) place(bots.get(i), i, bots.size(), true);
					}
				}
			}
		};
		task.runTaskTimer(SEARCH.getInstance(), 1, 1);
	}

	/**
	 * Spot i of n on the half circle behind the player.
	 */
	private double angle(int i, int n) {
		// Spreads n spots evenly over 150 degrees centred behind the player; n = 3 gives offsets
		// of -75, 0 and +75 from yaw + 180, and n = 1 puts the bot straight behind.
		return player.getLocation().getYaw() + 180 + (n > 1 ? -75 + 150.0 * i / (n - 1) : 0);
	}

	private Location spot(int i, int n) {
		double a = Math.toRadians(angle(i, n));
		// With Minecraft yaw facing along (-sin, cos), this is RADIUS blocks out in direction a.
		return player.getLocation().clone().add(-Math.sin(a) * RADIUS, 0, Math.cos(a) * RADIUS);
	}

	private void place(INPC bot, int i, int n, boolean move) {
		// Faces the player
		bot.setYaw((float) (angle(i, n) + 180));
		if (move) bot.teleport(spot(i, n), false);
	}

	public Map<Integer, INPC> getEntitiesSpawned() {
		return entitiesSpawned;
	}

	/**
	 * Counts a hit on a bot once; the bot falls.
	 */
	public void setKilled(int id) {
		// Ids of other checks, and hits after end, are ignored.
		if (valid && entitiesSpawned.containsKey(id) && killed.add(id)) {
			entitiesSpawned.get(id).remove();
		}
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Removes the bots. kill_threshold kills or more add strikes, with the kills as highest VL,
	 * and notify staff; kill_max_threshold kills, or the module's strikes, flag.
	 */
	public void end() {
		if (!valid) return;
		valid = false;
		if (task != null) task.cancel();
		// Killed bots are included; NPC.remove sends nothing the second time.
		for (INPC bot : bots) bot.remove();

		PlayerData pd = PlayerManager.getPlayerData(player.getName());
		if (pd == null) return;
		ViolationInfo vli = pd.getViolationInfo();
		int kills = killed.size();

		if (kills < ConfigManager.getValueInt(TYPE, "kill_threshold")) return;
		if (vli.isFlagged(TYPE) || LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS) return;

		vli.addPingRecord(TYPE, pd.getPing());
		vli.addTpsRecord(TYPE, LaggUtils.getTPS());
		vli.addStrikes(TYPE, kills);
		if (kills > vli.getHighest(TYPE)) vli.setHighest(TYPE, kills);

		// max_kills is every spawned bot, killed or not.
		ModuleManager.notify(ModuleManager.getModule(TYPE).getMessage().set("kills", kills).set("max_kills", bots.size()).setData(pd, TYPE).build());

		// Reaching kill_max_threshold flags at once, without waiting for the needed strikes.
		if (kills >= ConfigManager.getValueInt(TYPE, "kill_max_threshold") || vli.getStrikes(TYPE) >= ConfigManager.getNeededStrikes(TYPE.getName())) {
			vli.flag(TYPE);
		}
	}
}
