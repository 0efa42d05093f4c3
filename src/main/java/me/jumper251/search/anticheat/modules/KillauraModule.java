/*
 * Watches attack rates and starts a KillauraCheck for a player who lands NEEDED_HITS hits inside a
 * one-second window, then blocks another start for CHECK_WAIT seconds. A ProtocolLib listener on
 * use-entity packets passes each target id to that player's running check, which marks an entity
 * killed only when it is one of the entities the check spawned. register adds the packet listener
 * and unregister removes it. Quit ends a still-valid check and drops it, and resetCooldown lets
 * outside code clear the waiting period.
 */
package me.jumper251.search.anticheat.modules;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.KillauraCheck;
import me.jumper251.search.listener.listenerbase.ICombatBase;
import me.jumper251.search.listener.listenerbase.IPlayerBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

import search.com.comphenix.packetwrapper.WrapperPlayClientUseEntity;

public class KillauraModule extends CustomModule implements IPlayerBase, ICombatBase {

    private PacketAdapter packetAdapter;
    /**
     * Keyed by Player object, while the other maps are keyed by name.
     */
    private ConcurrentHashMap<Player, KillauraCheck> playerChecks = new ConcurrentHashMap<>();

    /**
     * Start of each player's current one-second counting window.
     */
    private HashMap<String, Long> lastTime = new HashMap<String, Long>();
    /**
     * Hits counted inside the current window.
     */
    private HashMap<String, Integer> hits = new HashMap<String, Integer>();

    /**
     * Millis at which each player's last check was started.
     */
    private HashMap<String, Long> cooldown = new HashMap<String, Long>();
    private int CHECK_WAIT = getInt("check_wait");
    private int NEEDED_HITS = getInt("needed_hits");


    public KillauraModule() {
        super(ModuleType.KILLAURA, Category.COMBAT);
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
        this.packetAdapter = new PacketAdapter(SEARCH.getInstance(), new PacketType[]{WrapperPlayClientUseEntity.TYPE}) {

            @Override
            public void onPacketReceiving(PacketEvent event) {

                if (event.getPacketType() == WrapperPlayClientUseEntity.TYPE) {
                    WrapperPlayClientUseEntity packet = new WrapperPlayClientUseEntity(event.getPacket());
                    int entID = packet.getTargetID();

                    KillauraCheck check = playerChecks.get(event.getPlayer());
                    if (check != null) {
                        // Target ids that the check did not spawn are ignored.
                        if (check.getEntitiesSpawned().containsKey(entID)) {
                            check.setKilled(entID);
                        }
                    }

                }

            }

        };

        ProtocolLibrary.getProtocolManager().addPacketListener(packetAdapter);

    }

    @Override
    public void onJoin(PlayerJoinEvent e) {
    }

    @Override
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (playerChecks.containsKey(p)) {
            if (playerChecks.get(p).isValid()) {
               playerChecks.get(p).end();
            }
            playerChecks.remove(p);
        }
    }

    @Override
    public void onDamageEntityByEntity(EntityDamageByEntityEvent e) {

        if (e.getDamager() instanceof Player) {
            Player p = (Player) e.getDamager();
            PlayerData pd = PlayerManager.getPlayerData(p.getName());
            if (pd.canBypass(getType())) return;
            // Hits are counted only while no valid check is running for the player.
            if (!playerChecks.containsKey(p) || !playerChecks.get(p).isValid()) {
                Long time = System.currentTimeMillis();

                if (cooldown.containsKey(p.getName())) {
                    Long lastCheck = cooldown.get(p.getName());
                    Long checkDiff = time - lastCheck;
                    // toSeconds truncates: with CHECK_WAIT 5, a gap of 4,999 ms gives 4 and
                    // returns, while 5,000 ms gives 5 and goes on.
                    if (TimeUnit.MILLISECONDS.toSeconds(checkDiff) < CHECK_WAIT) {
                        return;
                    }
                }

                if (!lastTime.containsKey(p.getName())) {
                    lastTime.put(p.getName(), System.currentTimeMillis());
                }

                if (!hits.containsKey(p.getName())) {
                    hits.put(p.getName(), 0);
                }

                Long lastAttackDiff = time - lastTime.get(p.getName());
                Long attackDiffSec = TimeUnit.MILLISECONDS.toSeconds(lastAttackDiff);

                // Truncation keeps 999 ms inside the window; at 1,000 ms the count resets to 0
                // before this hit counts as 1.
                if (attackDiffSec >= 1) {
                    hits.put(p.getName(), 0);
                    lastTime.put(p.getName(), System.currentTimeMillis());
                }

                int currHits = hits.get(p.getName());
                int newHits = currHits + 1;

                hits.put(p.getName(), newHits);

                int hps = hits.get(p.getName());

                // Example with NEEDED_HITS 4: hits at 0, 200, 400 and 600 ms make the fourth hit
                // start a check.
                if (hps >= NEEDED_HITS) {
                    KillauraCheck check = new KillauraCheck(p);
                    playerChecks.put(p, check);

                    cooldown.put(p.getName(), time);

                    // The check starts on a later server tick instead of inside this damage event.
                    new BukkitRunnable() {
                        public void run() {
                            check.startCheck();
                        }
                    }.runTaskLater(SEARCH.getInstance(), 1);
                }

            }
        }
    }

    /**
     * Removing the entry lets the next qualifying burst of hits start a check without waiting
     * CHECK_WAIT.
     */
    public void resetCooldown(String name) {
        if (cooldown.containsKey(name)) {
            cooldown.remove(name);
        }
    }

    /**
     * Returns the live map, so changes by callers affect this module's state.
     */
    public ConcurrentHashMap<Player, KillauraCheck> getPlayerChecks() {
        return playerChecks;
    }
}
