/*
 * Flags a player who clicks in an inventory the server never saw opened, or who hits an entity
 * while an inventory has been open for a while. The open time per player name goes into lastInv
 * from onOpen and from the open-inventory achievement handler, and close, quit and teleport remove
 * it. onClick and onDamageEntityByEntity first store the kind of action in currentType and then
 * call checkForViolation, which reads that entry, so this order must be kept. checkForViolation's
 * return value decides whether the triggering event is cancelled.
 */
package me.jumper251.search.anticheat.modules;

import java.util.HashMap;

import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.listener.listenerbase.ICombatBase;
import me.jumper251.search.listener.listenerbase.IMovementBase;
import me.jumper251.search.listener.listenerbase.IPlayerBase;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;
import me.jumper251.search.utils.VersionUtil;

import org.bukkit.Achievement;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerAchievementAwardedEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;

public class InventoryActionModule extends CustomModule implements ICombatBase, IPlayerBase, IMovementBase {

    /**
     * The id is passed to setHighest as the recorded level of the violation, and the name fills
     * the "type" field of the notification.
     */
    public static enum InventoryActionType {
        IMPOSSIBLE_HIT("ImpossibleHit", 1), IMPOSSIBLE_CLICK("ImpossibleClick", 2);

        private String name;
        private int id;

        InventoryActionType(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Maps player name to the millis when an open inventory was last seen; no entry means no known
     * open inventory.
     */
    private HashMap<String, Long> lastInv = new HashMap<String, Long>();
    /**
     * Holds the last action kind per player, written just before each checkForViolation call;
     * entries are never removed.
     */
    private HashMap<String, InventoryActionType> currentType = new HashMap<String, InventoryActionType>();

    /**
     * Both toggles are read from config once, when the module is built.
     */
    private boolean CHECK_HIT;
    private boolean CHECK_CLICK = getBoolean("impossible_click");

    public InventoryActionModule() {
        super(ModuleType.INVENTORY_ACTION, Category.MISC);

        CHECK_HIT = getBoolean("impossible_hit");
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (e.getWhoClicked() instanceof Player) {

            Player p = (Player) e.getWhoClicked();

            if (!CHECK_CLICK)
                return;

            // Clicks on hotbar slots never count, even with no recorded open.
            if (e.getSlotType() == InventoryType.SlotType.QUICKBAR)
                return;

            // A click counts only when no open time exists at all; how long ago it was opened is
            // not checked here, unlike hasOpen.
            if (!lastInv.containsKey(p.getName())) {
                currentType.put(p.getName(), InventoryActionType.IMPOSSIBLE_CLICK);
                if (checkForViolation(p)) {
                    e.setCancelled(true);
                }
            }

        }
    }


    @Override
    public void onDamageEntityByEntity(EntityDamageByEntityEvent e) {

        if (e.getDamager() instanceof Player) {
            Player p = (Player) e.getDamager();

            if (!CHECK_HIT)
                return;

            // A hit counts only while hasOpen holds, i.e. the inventory has been open between 500
            // ms and just under 25 s.
            if (hasOpen(p.getName())) {
                currentType.put(p.getName(), InventoryActionType.IMPOSSIBLE_HIT);
                if (checkForViolation(p)) {
                    e.setCancelled(true);
                }
            }
        }

    }

    @Override
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // On 1.8 to 1.11 servers the achievement is taken away at join, so the first opening of
        // the player's own inventory awards it again and reaches onOpenWithAchievement.
        if (VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_8) || VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_9) || VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_10) || VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_11))
            p.removeAchievement(Achievement.OPEN_INVENTORY);
    }

    @Override
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        if (lastInv.containsKey(p.getName()))
            lastInv.remove(p.getName());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getPlayer() instanceof Player) {
            Player p = (Player) e.getPlayer();

            if (lastInv.containsKey(p.getName()))
                lastInv.remove(p.getName());
        }
    }

    @EventHandler
    public void onOpen(InventoryOpenEvent e) {

        if (e.getPlayer() instanceof Player) {
            Player p = (Player) e.getPlayer();

            lastInv.put(p.getName(), System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onOpenWithAchievement(PlayerAchievementAwardedEvent e) {
        Player p = e.getPlayer();

        // Cancelling the award leaves the achievement unearned, so each later opening fires this
        // event again and refreshes the time.
        if (e.getAchievement() == Achievement.OPEN_INVENTORY) {
            lastInv.put(p.getName(), System.currentTimeMillis());
            e.setCancelled(true);
        }
    }

    /**
     * Example: opened at 10,000 ms, now 10,400 gives diff 400, below 500, so false; at 12,000 the
     * diff is 2,000, so true; from 35,000 on the entry is stale and false.
     */
    private boolean hasOpen(String name) {
        if (!lastInv.containsKey(name))
            return false;
        Long opened = lastInv.get(name);
        Long diff = System.currentTimeMillis() - opened;

        if (diff >= 500 && diff < 25000) {
            return true;
        }
        return false;

    }

    /**
     * Needs a currentType entry for p. Returns false on bypass, and false after counting a strike
     * when the player is not yet flagged and lag points are under CANCEL_POINTS; returns true,
     * meaning cancel, when already flagged or lag points reach that threshold.
     */
    private boolean checkForViolation(Player p) {
        PlayerData pd = PlayerManager.getPlayerData(p.getName());
        ViolationInfo vli = pd.getViolationInfo();

        if (pd.canBypass(getType())) return false;

        if (!vli.isFlagged(getType()) && LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) < ConfigManager.CANCEL_POINTS) {
            vli.addPingRecord(getType(), pd.getPing());
            vli.addTpsRecord(getType(), LaggUtils.getTPS());

            vli.addStrikes(getType(), 1);
            vli.setHighest(getType(), currentType.get(p.getName()).getId());

            // With a needed count of 3, the third strike notifies and flags; later calls then take
            // the else branch and cancel the action.
            if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
                ModuleManager.notify(getMessage().setData(pd, getType()).set("type", currentType.get(p.getName()).getName()).build());
                vli.flag(getType());
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onMove(PlayerMoveEvent e) {

    }

    @Override
    public void onVelocity(PlayerVelocityEvent e) {

    }

    @Override
    public void onTeleport(PlayerTeleportEvent e) {
        Player p = e.getPlayer();

        if (lastInv.containsKey(p.getName())) {
            lastInv.remove(p.getName());
        }
    }
}
