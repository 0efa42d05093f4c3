/*
 * Rewrites, drops or inspects outgoing packets and handles two client-mod channels, each behaviour
 * switched by a boolean config option. register installs a ProtocolLib adapter on seven server
 * packet types and registers the world-downloader plugin channels, and unregister removes those
 * same three registrations. The adapter clears the on-ground flag on player movement packets,
 * cancels some metadata about other players, and copies profile names and team names from tab-list
 * and team packets into PlayerData. Joining players may be sent a serialized feature map on the
 * LABYMOD channel, and world-downloader init messages earn strikes.
 */
package me.jumper251.search.anticheat.modules;

import com.comphenix.packetwrapper.WrapperPlayServerEntityLook;
import com.comphenix.packetwrapper.WrapperPlayServerEntityMetadata;
import com.comphenix.packetwrapper.WrapperPlayServerEntityTeleport;
import com.comphenix.packetwrapper.WrapperPlayServerPlayerInfo;
import com.comphenix.packetwrapper.WrapperPlayServerRelEntityMove;
import com.comphenix.packetwrapper.WrapperPlayServerRelEntityMoveLook;
import com.comphenix.packetwrapper.WrapperPlayServerScoreboardTeam;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.LabymodFeature;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.listener.listenerbase.IPlayerBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.VersionUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class PacketCheckModule extends CustomModule implements PluginMessageListener, IPlayerBase {
	
	private PacketAdapter packetAdapter;
	
	/**
	 * Each flag is read once, when the instance is built, and nothing in this class reassigns it.
	 */
	private boolean SEND_HEALTH = getBoolean("send_health");
	private boolean DISABLE_WDL = getBoolean("disable_wdl");
	private boolean DISABLE_LABYMOD = getBoolean("disable_labymod");
	private boolean ALTER_PLAYERINFO = getBoolean("alter_playerinfo");

	
	public PacketCheckModule() {
		super(ModuleType.PACKET_CHECK, Category.MISC);
	}
	
	@Override
	public void register() {
		// setupListener must run here because it creates the adapter that unregister later
		// removes.
		super.register();
		setupListener();
		Bukkit.getMessenger().registerIncomingPluginChannel(SEARCH.getInstance(), "WDL|INIT", this);
		Bukkit.getMessenger().registerOutgoingPluginChannel(SEARCH.getInstance(), "WDL|CONTROL");
	}
	
	@Override
	public void unregister() {
		super.unregister();
		ProtocolLibrary.getProtocolManager().removePacketListener(packetAdapter);
		Bukkit.getMessenger().unregisterIncomingPluginChannel(SEARCH.getInstance(), "WDL|INIT");
		Bukkit.getMessenger().unregisterOutgoingPluginChannel(SEARCH.getInstance(), "WDL|CONTROL");
	}
	
	
	private void setupListener() {
		
		// HIGHEST priority runs this adapter after lower-priority ProtocolLib listeners, so its
		// edits act on the packet those listeners left.
		packetAdapter = new PacketAdapter(SEARCH.getInstance(), ListenerPriority.HIGHEST, 
				PacketType.Play.Server.ENTITY_METADATA,
				PacketType.Play.Server.PLAYER_INFO,
				PacketType.Play.Server.SCOREBOARD_TEAM,
				PacketType.Play.Server.ENTITY_LOOK,
				PacketType.Play.Server.REL_ENTITY_MOVE,
				PacketType.Play.Server.REL_ENTITY_MOVE_LOOK,
				PacketType.Play.Server.ENTITY_TELEPORT) {
			@Override
			public void onPacketSending(PacketEvent event) {
				Player p = event.getPlayer();
				
				// The four movement branches share one pattern: resolve the entity in the
				// receiver's world, and only for a player entity with alter_playerinfo on clear
				// the on-ground flag and swap in the edited handle; every other case returns and
				// the packet goes out as it was.
				if (event.getPacketType() == PacketType.Play.Server.ENTITY_LOOK) {
					WrapperPlayServerEntityLook packet = new WrapperPlayServerEntityLook(event.getPacket());
					Entity entity = packet.getEntity(p.getWorld());
					if (ALTER_PLAYERINFO && isPlayer(entity)) packet.setOnGround(false);
					else return;
					event.setPacket(packet.getHandle());
				} else if (event.getPacketType() == PacketType.Play.Server.REL_ENTITY_MOVE) {
					WrapperPlayServerRelEntityMove packet = new WrapperPlayServerRelEntityMove(event.getPacket());
					Entity entity = packet.getEntity(p.getWorld());
					if (ALTER_PLAYERINFO && isPlayer(entity)) packet.setOnGround(false);
					else return;
					event.setPacket(packet.getHandle());
				} else if (event.getPacketType() == PacketType.Play.Server.REL_ENTITY_MOVE_LOOK) {
					WrapperPlayServerRelEntityMoveLook packet = new WrapperPlayServerRelEntityMoveLook(event.getPacket());
					Entity entity = packet.getEntity(p.getWorld());
					if (ALTER_PLAYERINFO && isPlayer(entity)) packet.setOnGround(false);
					else return;
					event.setPacket(packet.getHandle());
				} else if (event.getPacketType() == PacketType.Play.Server.ENTITY_TELEPORT) {
					WrapperPlayServerEntityTeleport packet = new WrapperPlayServerEntityTeleport(event.getPacket());
					Entity entity = packet.getEntity(p.getWorld());
					if (ALTER_PLAYERINFO && isPlayer(entity)) packet.setOnGround(false);
					else return;
					event.setPacket(packet.getHandle());
				} else if (event.getPacketType() == PacketType.Play.Server.ENTITY_METADATA) {
					// With send_health on, metadata passes through untouched.
					if (SEND_HEALTH) return;
					WrapperPlayServerEntityMetadata packet = new WrapperPlayServerEntityMetadata(event.getPacket());
					Entity entity = packet.getEntity(p.getWorld());
					if (entity instanceof Player) {
						Player target = (Player) entity;
						// The receiver's own metadata is never cancelled; names are compared
						// case-insensitively.
						if (target.getName().equalsIgnoreCase(p.getName())) return;
						for(WrappedWatchableObject wrapped : packet.getMetadata()) {
							// One entry at watcher index 6 whose value, read through its string
							// form as a float, is above zero cancels the whole packet, so every
							// other entry in that packet is withheld from this receiver too.
							if (wrapped.getIndex() == 6) {
								if (Float.valueOf(wrapped.getValue().toString()) > 0) {
									event.setCancelled(true);
								}
							}
						}
					}
				} else if (event.getPacketType() == PacketType.Play.Server.PLAYER_INFO) {
					WrapperPlayServerPlayerInfo packet = new WrapperPlayServerPlayerInfo(event.getPacket());
					List<PlayerInfoData> data = packet.getData();
					// Only names that already have PlayerData are updated, and their stored
					// display name is set to the profile name carried in the packet.
					for (PlayerInfoData d : data) {
						if (PlayerManager.exists(d.getProfile().getName())) {
							PlayerData pd = PlayerManager.getPlayerData(d.getProfile().getName());
							pd.setDisplayName(d.getProfile().getName());
						}
					}
				} else {
					// Only SCOREBOARD_TEAM reaches this branch, as it is the one registered type
					// not matched above.
					WrapperPlayServerScoreboardTeam packet = new WrapperPlayServerScoreboardTeam(event.getPacket());
					for(String member : packet.getPlayers()) {
						PlayerData pd = PlayerManager.getPlayerData(member);
						// Members without PlayerData or not online are skipped; every other listed
						// member gets the packet's team name.
						if (pd != null && pd.isOnline()) {
							pd.setScoreboardTeam(packet.getName());
						}
					}
				}
			}
		};
	ProtocolLibrary.getProtocolManager().addPacketListener(packetAdapter);
	
	}
	
	
	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] message) {
		PlayerData pd = PlayerManager.getPlayerData(player.getName());
		// Exempt players are ignored whatever the disable_wdl setting.
		if (pd.canBypass(getType()))  return;
		// With disable_wdl off, messages cause no notification and no strikes.
		if (!DISABLE_WDL) return;
		ViolationInfo vli = pd.getViolationInfo();
		if (channel.equals("WDL|INIT")) {
			// A notification goes out on every init message, even after flagging, while strikes
			// grow by one per message only until the flag is set.
			ModuleManager.notify(getMessage().setData(pd, getType()).build());
			if (!vli.isFlagged(getType())) {
				vli.addStrikes(getType(), 1);
			}
			// The threshold is looked up on each message by the module type's name, and reaching
			// it flags the player.
			if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
				vli.flag(getType());
			}
		}
	}
	

	@Override
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		PlayerData pd = PlayerManager.getPlayerData(p.getName());
		if (pd.canBypass(getType())) return;
		// Both listed features are sent as disabled; any failure building or sending the packet is
		// printed and the join carries on.
		if (DISABLE_LABYMOD) {
			HashMap<LabymodFeature, Boolean> map = new HashMap<>();
			map.put(LabymodFeature.DAMAGEINDICATOR, false);
			map.put(LabymodFeature.MINIMAP_RADAR, false);
			try {
				sendLabyPacket(p, map);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onQuit(PlayerQuitEvent e) {
		
	}
	
	/**
	 * True only when the player's last recorded attack hit a player of this name, compared
	 * case-insensitively, within three whole seconds. toSeconds truncates, so a gap of 3999 ms
	 * counts as 3 and returns true, while 4000 ms gives 4 and false.
	 */
	public boolean isLastTarget(Player p, String name) {
		PlayerData pd = PlayerManager.getPlayerData(p.getName());
		if (!pd.isOnline()) return false;
		if (pd.getLastTarget() == null || pd.getLastAttack() == null) return false;
		Entity targetEntity = pd.getLastTarget();
		if (targetEntity instanceof Player) {
			Player target = (Player) targetEntity;
			if (target.getName().equalsIgnoreCase(name)) {
				Long time = System.currentTimeMillis();
				Long lastAttack = pd.getLastAttack();
				Long diff = time - lastAttack;
				Long sec = TimeUnit.MILLISECONDS.toSeconds(diff);
				return (sec <= 3);
			}
		}
		return false;
	}
	
	private boolean isPlayer(Entity en) {
		return (en instanceof Player);
	}
	
	/**
	 * Builds a custom-payload packet reflectively against the server classes of the running
	 * version. The map is keyed by enum constant names and written with standard Java
	 * serialization, and those bytes become the payload.
	 */
	private void sendLabyPacket(Player p, HashMap<LabymodFeature, Boolean> features) throws Exception {
		HashMap<String, Boolean> featureNames = new HashMap<>();
		
		for (LabymodFeature f : features.keySet())
			featureNames.put(f.name(), features.get(f));
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(featureNames);
		ByteBuf buf = Unpooled.copiedBuffer(byteOut.toByteArray());
		// The class names are formed from VersionUtil.VERSION, so on a server whose package does
		// not match, the lookup throws and the exception passes to the caller.
		Class<?> packetDataSerializerClass = Class.forName("net.minecraft.server." + VersionUtil.VERSION + ".PacketDataSerializer");
		Object packetDataSerializer = packetDataSerializerClass.getConstructor(ByteBuf.class).newInstance(buf);
		Class<?> packetPlayOutCustomPayloadClass = Class.forName("net.minecraft.server." + VersionUtil.VERSION + ".PacketPlayOutCustomPayload");
		// The payload packet is built from the channel name string plus the serializer that wraps
		// the bytes.
		Object packetPlayOutCustomPayload = packetPlayOutCustomPayloadClass.getConstructor(String.class, packetDataSerializerClass).newInstance("LABYMOD", packetDataSerializer);
		VersionUtil.sendPacket(p, packetPlayOutCustomPayload);
		
	}
	

}
