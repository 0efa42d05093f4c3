/*
 * Watches incoming movement and keep-alive packets through a ProtocolLib listener and cancels
 * movement packets that arrive too fast or after a gap. Keep-alive packets measure the time since
 * the last movement packet and put the player on a hold list. That list cancels movement packets
 * until a task one second later releases the player. Movement packets are also dropped when
 * keep-alives lag too far behind, or when the count within the current second exceeds a threshold.
 * Strikes from both paths feed one check that flags and notifies. register adds the listener and
 * unregister removes it.
 */
package me.jumper251.search.anticheat.modules;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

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

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class BadPacketsModule extends CustomModule {

	/**
	 * Built by setupListener during register; unregister removes this same instance, so it must
	 * not be replaced while registered.
	 */
	private PacketAdapter packetAdapter;

	/**
	 * cancelMove holds players whose movement is blocked for a while, and canceling marks that a
	 * release task is already scheduled. Packets come on network threads and the release runs on
	 * the main thread, so these are concurrent.
	 */
	private List<String> cancelMove = new CopyOnWriteArrayList<>();
	private List<String> canceling = new CopyOnWriteArrayList<>();

	/**
	 * Keyed by player name: the start of the current one-second packet window and the number of
	 * movement packets counted in it.
	 */
	private ConcurrentHashMap<String, Long> lastTime = new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, Integer> packets = new ConcurrentHashMap<>();

	/**
	 * These limits are packet counts per second, except the two diff limits below, which are
	 * compared against whole seconds.
	 */
	private int PACKET_THRESHOLD = getInt("packet_threshold");
	private int PACKET_FLAGGED_THRESHOLD = getInt("packet_flagged_threshold");
	private int PACKET_STRIKE_THRESHOLD = getInt("packet_strike_threshold");

	private int MAX_MOVE_DIFF = getInt("max_movepacket_diff");
	private int MAX_ALIVE_DIFF = getInt("max_keepalive_diff");
	
	public BadPacketsModule() {
		super(ModuleType.BADPACKETS, Category.MISC);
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
		this.packetAdapter = new PacketAdapter(SEARCH.getInstance(), ListenerPriority.HIGHEST,
				PacketType.Play.Client.POSITION, PacketType.Play.Client.POSITION_LOOK, PacketType.Play.Client.LOOK,
				PacketType.Play.Client.KEEP_ALIVE) {

			@Override
			public void onPacketReceiving(final PacketEvent event) {
				final Player p = event.getPlayer();

				if (p == null || !PlayerManager.exists(p.getName()))
					return;

				String packetName = event.getPacketType().name();

				final PlayerData pd = PlayerManager.getPlayerData(p.getName());
				ViolationInfo vli = pd.getViolationInfo();

				Long time = System.currentTimeMillis();

				if (packetName.equalsIgnoreCase("KEEP_ALIVE")) {
					// The keep-alive time is stored before the bypass and safety checks, so the
					// movement branch always measures against the latest one, even for exempt
					// players.
					pd.setLastKeepalive(time);

					if (pd.canBypass(getType())) {
						return;
					}

					if (!pd.isOnlineSafe() || !isAliveSafe(pd) || p.getGameMode() == GameMode.SPECTATOR)
						return;

					Long lastPacketMove = pd.getLastPacketPosition();
					
					Long diff = time - lastPacketMove;
					Long sec = TimeUnit.MILLISECONDS.toSeconds(diff);

					// One full second without movement puts the player on hold. Only gaps of
					// MAX_MOVE_DIFF seconds or more add a strike, and only for unflagged players.
					if (sec >= 1L) {
						if (sec >= MAX_MOVE_DIFF) {
							if (!vli.isFlagged(getType())) {// Add strikes

								vli.addStrikes(getType(), 1);
								vli.addPingRecord(getType(), pd.getPing());
								vli.addTpsRecord(getType(), LaggUtils.getTPS());
								
								if (sec > vli.getHighest(getType())) {
									vli.setHighest(getType(), sec.intValue());
								}
							}
						}
						
						if (!cancelMove.contains(p.getName())) {
							cancelMove.add(p.getName());
						}
					}

				} else {
					// Every movement packet stamps its time first, and the keep-alive branch later
					// measures gaps from that stamp.
					pd.setLastPacketPosition(time);

					if (packetName.equalsIgnoreCase("LOOK")) {
						pd.setLastLook(time);
					}

					if (packetName.equalsIgnoreCase("POSITION_LOOK")) {
						pd.setLastPositionLook(time);
					}
					
					if (pd.canBypass(getType())) {
						return;
					}

					if (!pd.isOnlineSafe() || !isAliveSafe(pd) || p.getGameMode() == GameMode.SPECTATOR)
						return;
					
					if (cancelMove.contains(p.getName())) {
						// canceling keeps a single release task per hold. The task runs 20 ticks
						// later and clears both lists, and every movement packet until then is
						// cancelled.
						if (!canceling.contains(p.getName())) {
							canceling.add(p.getName());
							
							new BukkitRunnable() {

								@Override
								public void run() {
									cancelMove.remove(p.getName());
									canceling.remove(p.getName());
								}

							}.runTaskLater(SEARCH.getInstance(), 20L);

						}
						
						event.setCancelled(true);
						return;
					}

					if (pd.getLastKeepalive() != null) {
						Long lastKeepalive = pd.getLastKeepalive();
						
						Long diff = time - lastKeepalive;
						Long sec = TimeUnit.MILLISECONDS.toSeconds(diff);

						// Movement is dropped while the last keep-alive is MAX_ALIVE_DIFF or more
						// whole seconds old; with a limit of 10, a keep-alive 10.4 s ago truncates
						// to 10 and cancels.
						if (sec >= MAX_ALIVE_DIFF) {
							event.setCancelled(true);
							return;
						}
					}
					
					if (!lastTime.containsKey(p.getName())) {

						lastTime.put(p.getName(), System.currentTimeMillis());
					}
					if (!packets.containsKey(p.getName())) {

						packets.put(p.getName(), 0);
					}

					Long lastPacketDiff = time - lastTime.get(p.getName());
					Long packetDiffSec = TimeUnit.MILLISECONDS.toSeconds(lastPacketDiff);

					// The counter resets once a full second has passed since the window opened, so
					// pps is the count within the current window.
					if (packetDiffSec >= 1L) {

						packets.put(p.getName(), 0);
						lastTime.put(p.getName(), System.currentTimeMillis());
					}

					int currPackets = packets.get(p.getName());
					int newPackets = currPackets + 1;

					packets.put(p.getName(), newPackets);

					int pps = packets.get(p.getName());

					// && binds before ||, so unflagged players are checked against
					// PACKET_THRESHOLD and flagged ones against PACKET_FLAGGED_THRESHOLD. A strike
					// also needs the count to exceed PACKET_STRIKE_THRESHOLD.
					if (!vli.isFlagged(getType()) && pps > PACKET_THRESHOLD
							|| vli.isFlagged(getType()) && pps > PACKET_FLAGGED_THRESHOLD) {

						if (pps > PACKET_STRIKE_THRESHOLD) {
							if (!vli.isFlagged(getType())) {// Add strikes

								vli.addStrikes(getType(), 1);
								vli.addPingRecord(getType(), pd.getPing());
								vli.addTpsRecord(getType(), LaggUtils.getTPS());
								
								if (pps > vli.getHighest(getType())) {
									vli.setHighest(getType(), pps);
								}
							}
						}

						event.setCancelled(true);
					}
				}

				// Reached by both branches unless they returned early; the isFlagged guard keeps
				// already flagged players from being flagged and notified again.
				if (!vli.isFlagged(getType()) && vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
					vli.flag(getType());
					ModuleManager.notify(getMessage().setData(pd, getType()).build());
				}
			}

		};

		ProtocolLibrary.getProtocolManager().addPacketListener(packetAdapter);
	}

	/**
	 * Returns false while an online player is dead or within 5 whole seconds of the last recorded
	 * death. No recorded death counts as 5 s and passes, while a death 4.9 s ago truncates to 4
	 * and fails.
	 */
	private boolean isAliveSafe(PlayerData pd) {
		if (pd.isOnline() && pd.getPlayer().isDead())
			return false;

		Long sec = 5L;
		if (pd.getLastDeath() != null) {
			Long time = System.currentTimeMillis();
			Long lastDeath = pd.getLastDeath();
			Long diff = time - lastDeath;
			sec = TimeUnit.MILLISECONDS.toSeconds(diff);
		}

		if (sec >= 5L)
			return true;

		return false;
	}

}
