/*
 * Catches a player doing two things at once that the client should not allow: digging while
 * eating, hitting while eating or digging, placing while digging, and block breaks that do not
 * match the dig packets sent before them. A ProtocolLib listener on the network thread records
 * each player's dig timestamps, last dig status and whether a dig is in progress, while Bukkit
 * handlers open and close an eating window. Break, place and damage handlers raise a per-player
 * count and remember which action caused it, then checkForViolation turns a count of two into a
 * strike and notification, or cancels the event for players already flagged or lagging past the
 * cancel threshold. All state is keyed by player name and dropped on quit.
 */
package me.jumper251.search.anticheat.modules;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.Utilities;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.listener.listenerbase.ICombatBase;
import me.jumper251.search.listener.listenerbase.IMovementBase;
import me.jumper251.search.listener.listenerbase.IPlayerBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;

import search.com.comphenix.packetwrapper.WrapperPlayClientBlockDig;

public class MultipleActionsModule extends CustomModule implements IMovementBase, ICombatBase, IPlayerBase {

    private PacketAdapter packetAdapter;

    /**
     * The id is what checkForViolation passes to setHighest, and the name fills the "type"
     * placeholder of the notification.
     */
    public enum MultipleActionType {
        EAT_DIG("EatDig", 1),
        EAT_HIT("EatHit", 2),
        DIG_HIT("DigHit", 3),
        DIG_PLACE("DigPlace", 4),
        INVALID_BREAK_PACKET("InvalidBreakPacket", 5),
        INVALID_BREAK_DIFF("InvalidBreakDiff", 6);

        private String name;
        private int id;

        MultipleActionType(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public String getName() {
            return name;
        }

    }

    // Dig packets arrive on network threads, so the maps they touch are concurrent.
    private ConcurrentHashMap<String, Long> consumeStart = new ConcurrentHashMap<>();

    /**
     * Arrival times of the last stop and abort dig packets; onBreak measures how long before the
     * break event they came.
     */
    private ConcurrentHashMap<String, Long> lastStopPacket = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Long> lastAbortPacket = new ConcurrentHashMap<>();

    /**
     * Arrival time of the last start dig packet, which bounds the dig window in isBreaking.
     */
    private ConcurrentHashMap<String, Long> lastStartPacket = new ConcurrentHashMap<>();

    /**
     * Only start, stop and abort statuses are stored, so onBreak sees whichever of those three
     * came last.
     */
    private ConcurrentHashMap<String, EnumWrappers.PlayerDigType> lastDigPacket = new ConcurrentHashMap<>();

    /**
     * Names of non-creative players between a start packet and its stop or abort; a copy-on-write
     * list because the packet thread writes it while event handlers read it.
     */
    private List<String> breaking = new CopyOnWriteArrayList<>();
    /**
     * The count and its action type are touched only from event handlers, not the packet listener;
     * currentType is overwritten by each new action, so a report names the most recent one.
     */
    private HashMap<String, Integer> suspiciousActions = new HashMap<>();
    private HashMap<String, MultipleActionType> currentType = new HashMap<>();

    /**
     * Each switch is read once, when the module is constructed.
     */
    private boolean CHECK_EATHIT = getBoolean("check_eathit");
    private boolean CHECK_EATDIG = getBoolean("check_eatdig");

    private boolean CHECK_DIGHIT = getBoolean("check_dighit");
    private boolean CHECK_DIGPLACE = getBoolean("check_digplace");

    private boolean CHECK_INVALIDBREAK = getBoolean("check_invalidbreak");

    public MultipleActionsModule() {
        super(ModuleType.MULTIPLE_ACTIONS, Category.MISC);
    }

    @Override
    public void register() {
        super.register();
        // The packet listener is added only after the base registration, and unregister removes
        // the adapter created here.
        setupListener();
    }

    @Override
    public void unregister() {
        super.unregister();
        ProtocolLibrary.getProtocolManager().removePacketListener(packetAdapter);
    }

    private void setupListener() {
        this.packetAdapter = new PacketAdapter(SEARCH.getInstance(), ListenerPriority.HIGHEST, PacketType.Play.Client.BLOCK_DIG) {
            public void onPacketReceiving(PacketEvent event) {
                Player p = event.getPlayer();

                if (event.getPacketType() == WrapperPlayClientBlockDig.TYPE) {
                    WrapperPlayClientBlockDig packet = new WrapperPlayClientBlockDig(event.getPacket());
                    EnumWrappers.PlayerDigType type = packet.getStatus();

                    if (type == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK
                            || type == EnumWrappers.PlayerDigType.START_DESTROY_BLOCK
                            || type == EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK) {

                        // Stop, start and abort all land here, so lastDigPacket reflects the
                        // latest of the three even though stop is timed further down.
                        lastDigPacket.put(p.getName(), packet.getStatus());

                        if (type == EnumWrappers.PlayerDigType.START_DESTROY_BLOCK) {
                            // The start time is written before the name enters breaking, so
                            // isBreaking always finds a start time for a listed name.
                            lastStartPacket.put(p.getName(), System.currentTimeMillis());

                            // Creative players never enter the list, so isBreaking stays false for
                            // them and dig-hit or dig-place cannot count.
                            if (p.getGameMode() != GameMode.CREATIVE && !breaking.contains(p.getName())) {
                                breaking.add(p.getName());
                            }

                            // Digging while eating is not counted; the start packet is simply
                            // dropped so the server never sees the dig begin.
                            if (isConsuming(p.getName()) && CHECK_EATDIG) {
                                event.setCancelled(true);
                            }

                        }

                        if (type == EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK) {
                            lastAbortPacket.put(p.getName(), System.currentTimeMillis());

                            if (breaking.contains(p.getName())) {
                                breaking.remove(p.getName());
                            }
                        }
                    }

                    // Releasing the use item ends the eating window at once.
                    if (type == EnumWrappers.PlayerDigType.RELEASE_USE_ITEM && consumeStart.containsKey(p.getName())) {
                        consumeStart.remove(p.getName());
                    }

                    if (type == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) {
                        lastStopPacket.put(p.getName(), System.currentTimeMillis());

                        if (breaking.contains(p.getName())) {
                            breaking.remove(p.getName());
                        }

                    }
                }
            }

        };

        ProtocolLibrary.getProtocolManager().addPacketListener(this.packetAdapter);
    }


    /**
     * Opens the eating window when a survival or adventure player right-clicks with food, unless
     * the click lands on an interactable block without sneaking.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();

        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) {
            return;
        }


        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            boolean isInteractable = (e.getClickedBlock() != null && Utilities.isInteractable(e.getClickedBlock().getType()));

            if (e.getItem() != null && Utilities.isFood(e.getItem().getType())
                    && (!isInteractable || p.isSneaking())) {

                // A click during an open window keeps the old start; for example a start at 0 ms
                // is kept by a click at 1000 ms, but a click at 2500 ms finds isConsuming false
                // and restarts the window at 2500.
                if (!isConsuming(p.getName())) {
                    this.consumeStart.put(p.getName(), System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Finishing the food, switching hotbar slot or entering a vehicle each end the eating window.
     */
    @EventHandler
    public void onConsume(PlayerItemConsumeEvent e) {
        Player p = e.getPlayer();
        if (this.consumeStart.containsKey(p.getName())) {
            this.consumeStart.remove(p.getName());
        }
    }

    @EventHandler
    public void onChangeSlot(PlayerItemHeldEvent e) {
        Player p = e.getPlayer();
        if (this.consumeStart.containsKey(p.getName())) {
            this.consumeStart.remove(p.getName());
        }
    }

    @EventHandler
    public void onVehicle(VehicleEnterEvent e) {
        if (e.getEntered() instanceof Player) {
            if (this.consumeStart.containsKey(e.getEntered().getName())) {
                this.consumeStart.remove(e.getEntered().getName());
            }
        }
    }

    /**
     * Judges a break by the last dig status: an abort more than 100 ms ago counts as
     * INVALID_BREAK_PACKET, a start resets the count, and otherwise a stop more than 300 ms ago
     * counts as INVALID_BREAK_DIFF; for example a stop 450 ms before the break adds one.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();

        if (breaking.contains(p.getName())) {
            breaking.remove(p.getName());
        }

        if (lastDigPacket.containsKey(p.getName())) {
            Long time = System.currentTimeMillis();

            if (lastDigPacket.get(p.getName()) == EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK && CHECK_INVALIDBREAK) {
                // An abort status is always stored together with its time, so the lookup has a
                // value here.
                Long diff = time - lastAbortPacket.get(p.getName());

                if (diff > 100) {
                    addCount(p.getName());
                    this.currentType.put(p.getName(), MultipleActionType.INVALID_BREAK_PACKET);
                }
            } else if (lastDigPacket.get(p.getName()) == EnumWrappers.PlayerDigType.START_DESTROY_BLOCK) {
                resetCount(p.getName());
            } else if (lastStopPacket.containsKey(p.getName())) {
                Long diff = time - lastStopPacket.get(p.getName());

                if (diff > 300 && CHECK_INVALIDBREAK) {
                    addCount(p.getName());
                    this.currentType.put(p.getName(), MultipleActionType.INVALID_BREAK_DIFF);
                }
            }

        }

        // Runs on every break, so a count left by an earlier place or hit can also lead to this
        // break being cancelled.
        if (checkForViolation(p)) {
            e.setCancelled(true);
        }
    }


    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();

        // The place is checked right away, so a second suspicious action can cancel this very
        // placement.
        if (isBreaking(p.getName()) && CHECK_DIGPLACE) {
            addCount(p.getName());
            this.currentType.put(p.getName(), MultipleActionType.DIG_PLACE);
            if (checkForViolation(p)) {
                e.setCancelled(true);
            }
        }
    }

    /**
     * True only from 250 ms to 2000 ms after the window opened, both ends excluded; a start at
     * 1000 gives true at 1300 but false at 1200 and at 3100.
     */
    private boolean isConsuming(String name) {
        if (!this.consumeStart.containsKey(name)) {
            return false;
        }

        Long time = System.currentTimeMillis();
        // A window closed by the main thread since the check above counts as long over.
        Long start = this.consumeStart.getOrDefault(name, 0L);
        Long diff = time - start;

        if (diff < 2000 && diff > 250) {
            return true;
        }

        return false;
    }

    private boolean isBreaking(String name) {
        if (!breaking.contains(name)) {
            return false;
        }

        Long time = System.currentTimeMillis();
        Long start = lastStartPacket.get(name);
        Long diff = time - start;

        // Same idea for digging, with the window running from 250 ms to 3000 ms after the last
        // start packet.
        if (diff < 3000 && diff > 250) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only for a player with a pending count who is already flagged or whose ping and
     * TPS give at least CANCEL_POINTS lag points; then the count is reset and the caller cancels
     * the event. Otherwise a count of two records ping and TPS, adds one strike, notifies, flags
     * once strikes reach the configured need and resets, while a count of one waits for the next
     * action.
     */
    private boolean checkForViolation(Player p) {
        PlayerData pd = PlayerManager.getPlayerData(p.getName());
        ViolationInfo vli = pd.getViolationInfo();

        if (pd.canBypass(getType())) {
            return false;
        }

        if (suspiciousActions.containsKey(p.getName())) {
            int count = suspiciousActions.get(p.getName());

            if (count > 0) {

                if (vli.isFlagged(getType()) || LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS) {
                    resetCount(p.getName());
                    return true;
                }

                if (count >= 2) {
                    vli.addPingRecord(getType(), pd.getPing());
                    vli.addTpsRecord(getType(), LaggUtils.getTPS());
                    vli.addStrikes(getType(), 1);
                    // The highest value is the id of the action type behind this strike.
                    vli.setHighest(getType(), this.currentType.get(p.getName()).getId());
                    ModuleManager.notify(getMessage().setData(pd, getType()).set("type", this.currentType.get(p.getName()).getName()).build());

                    if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
                        vli.flag(getType());
                    }

                    resetCount(p.getName());

                }
            }
        }

        return false;
    }

    /**
     * Adds one to the player's count, starting from zero when absent.
     */
    private void addCount(String name) {
        int curr = 0;
        if (suspiciousActions.containsKey(name)) {
            curr = suspiciousActions.get(name);
        }

        int newVal = curr + 1;
        suspiciousActions.put(name, newVal);
    }

    /**
     * Removing the entry brings the count back to zero for addCount and checkForViolation.
     */
    private void resetCount(String name) {
        if (this.suspiciousActions.containsKey(name)) {
            this.suspiciousActions.remove(name);
        }
    }


    @Override
    public void onMove(PlayerMoveEvent e) {

    }

    @Override
    public void onVelocity(PlayerVelocityEvent e) {

    }

    /**
     * A teleport ends any dig in progress and the eating window, so actions after it are not
     * paired with ones before it.
     */
    @Override
    public void onTeleport(PlayerTeleportEvent e) {
        Player p = e.getPlayer();

        if (this.breaking.contains(p.getName())) {
            this.breaking.remove(p.getName());
        }

        if (consumeStart.containsKey(p.getName())) {
            this.consumeStart.remove(p.getName());
        }
    }

    @Override
    public void onJoin(PlayerJoinEvent e) {

    }

    /**
     * Drops every dig timestamp, the dig-in-progress entry, the eating window and the count, so
     * the next login under that name opens no window from old data.
     */
    @Override
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        if (this.breaking.contains(p.getName())) {
            this.breaking.remove(p.getName());
        }

        if (this.lastDigPacket.containsKey(p.getName())) {
            this.lastDigPacket.remove(p.getName());
        }

        if (lastStopPacket.containsKey(p.getName())) {
            lastStopPacket.remove(p.getName());
        }

        if (lastStartPacket.containsKey(p.getName())) {
            lastStartPacket.remove(p.getName());
        }

        lastAbortPacket.remove(p.getName());

        if (this.consumeStart.containsKey(p.getName())) {
            consumeStart.remove(p.getName());
        }

        resetCount(p.getName());
    }

    /**
     * Both checks can apply to one hit, so a player digging and eating gains two counts and
     * reaches a strike on this single hit, with EAT_HIT reported because it was set last.
     */
    @Override
    public void onDamageEntityByEntity(EntityDamageByEntityEvent e) {
        Player p = (Player) e.getDamager();

        if (isBreaking(p.getName()) && CHECK_DIGHIT) {
            addCount(p.getName());
            this.currentType.put(p.getName(), MultipleActionType.DIG_HIT);
        }

        if (isConsuming(p.getName()) && CHECK_EATHIT) {
            addCount(p.getName());
            this.currentType.put(p.getName(), MultipleActionType.EAT_HIT);
        }

        if (checkForViolation(p)) {
            e.setCancelled(true);
        }
    }
}
