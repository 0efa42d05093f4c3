/*
 * Blocks items whose enchantments exceed their maximum level, potions with more than one custom
 * effect or an amplifier outside 0 to 2, and listed container and spawn-egg items that carry NBT
 * data. The checks run in three places: a ProtocolLib listener on creative set-slot packets, item
 * interaction and item drops. register adds the packet listener after the base registration and
 * unregister removes that same adapter. On a failing item either the whole inventory is cleared or
 * matching stacks are removed, depending on CLEAR_INVENTORY.
 */
package me.jumper251.search.anticheat.modules;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.List;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.utils.VersionUtil;

import net.minecraft.server.v1_9_R2.NBTTagCompound;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

import search.com.comphenix.packetwrapper.WrapperPlayClientSetCreativeSlot;

public class ItemCheckModule extends CustomModule {

    /**
     * Created in setupListener and kept so unregister can remove the same instance.
     */
    private PacketAdapter packetAdapter;

    /**
     * All five toggles are read from config once, at construction.
     */
    private boolean CHECK_NBT = getBoolean("check_nbt");
    private boolean CHECK_ENCHANTMENTS = getBoolean("check_enchantments");
    private boolean CHECK_POTIONS =  getBoolean("check_potions");
    private boolean ONLY_CREATIVE = getBoolean("only_creative");
    private boolean CLEAR_INVENTORY = getBoolean("clear_inventory");

    public ItemCheckModule() {
        super(ModuleType.ITEM_CHECK, Category.MISC);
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
        // Only creative set-slot packets reach this adapter, and this path does not consult
        // ONLY_CREATIVE.
        this.packetAdapter = new PacketAdapter(SEARCH.getInstance(), ListenerPriority.HIGHEST, new PacketType[]{PacketType.Play.Client.SET_CREATIVE_SLOT}) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                WrapperPlayClientSetCreativeSlot packet = new WrapperPlayClientSetCreativeSlot(event.getPacket());
                Player p = event.getPlayer();
                PlayerData pd = PlayerManager.getPlayerData(p.getName());

                if (pd.canBypass(getType())) return;

                ItemStack stack = packet.getClickedItem();

                // A null or AIR stack means the slot is being emptied, so there is nothing to
                // check.
                if (stack != null && stack.getType() != Material.AIR) {
                    // Each test runs only if its toggle is on, and the first one that fails
                    // decides.
                    if ((CHECK_ENCHANTMENTS && !isLegitEnchantment(stack)) || (CHECK_POTIONS && !isLegitPotion(stack)) || (CHECK_NBT && !isLegitNBT(stack))) {
                        // The packet is cancelled, so the item is never placed. The inventory is
                        // changed on the main thread, where matching stacks are removed.
                        event.setCancelled(true);
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                if (CLEAR_INVENTORY) {
                                    p.getInventory().clear();
                                } else {
                                    p.getInventory().remove(stack);
                                }
                            }
                        }.runTask(SEARCH.getInstance());
                    }
                }

            }
        };

        ProtocolLibrary.getProtocolManager().addPacketListener(packetAdapter);

    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        if (ONLY_CREATIVE && p.getGameMode() != GameMode.CREATIVE) return;
        // Physical actions, such as stepping on a pressure plate, are skipped.
        if (e.getAction() == Action.PHYSICAL) return;

        PlayerData pd = PlayerManager.getPlayerData(p.getName());

        if (pd.canBypass(getType())) return;

        ItemStack stack = e.getItem();

        if (stack != null && stack.getType() != Material.AIR) {
            if ((CHECK_ENCHANTMENTS && !isLegitEnchantment(stack)) || (CHECK_POTIONS && !isLegitPotion(stack)) || (CHECK_NBT && !isLegitNBT(stack))) {
                // Cancelling stops the item from being used; the inventory is then changed right
                // away inside this handler.
                e.setCancelled(true);
                if (CLEAR_INVENTORY) {
                    p.getInventory().clear();
                } else {
                    p.getInventory().remove(stack);
                }
            }
        }

    }


    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrop(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        if (ONLY_CREATIVE && p.getGameMode() != GameMode.CREATIVE) return;

        PlayerData pd = PlayerManager.getPlayerData(p.getName());

        if (pd.canBypass(getType())) return;

        ItemStack stack = e.getItemDrop().getItemStack();

        if (stack != null && stack.getType() != Material.AIR) {
            if ((CHECK_ENCHANTMENTS && !isLegitEnchantment(stack)) || (CHECK_POTIONS && !isLegitPotion(stack)) || (CHECK_NBT && !isLegitNBT(stack))) {
                // The dropped entity is removed instead of cancelling the event, so the item
                // leaves both the world and the inventory; with CLEAR_INVENTORY the rest of the
                // inventory goes too.
                e.getItemDrop().remove();
                if (CLEAR_INVENTORY) {
                    p.getInventory().clear();
                }
            }
        }

    }

    /**
     * Compares each enchantment's level with its maximum, so a sword with Sharpness 10 (maximum 5)
     * fails, while an item with no enchantments passes.
     */
    public boolean isLegitEnchantment(ItemStack stack) {
        if (stack.getEnchantments() == null || stack.getEnchantments().size() <= 0) return true;
        for (Enchantment ench : stack.getEnchantments().keySet()) {
            int max = ench.getMaxLevel();
            int curr = stack.getEnchantments().get(ench);

            if (curr > max) return false;
        }

        return true;
    }

    public boolean isLegitPotion(ItemStack stack) {

        // 438 is the splash potion item id
        if (stack.getType() == Material.POTION || stack.getTypeId() == 438) {
            if (stack.getItemMeta() instanceof PotionMeta) {
                PotionMeta meta = (PotionMeta) stack.getItemMeta();

                int count = 0;
                // The second custom effect fails on the count before its amplifier is checked; a
                // single effect fails only if its amplifier is below 0 or above 2, e.g. 3.
                for (PotionEffect pe : meta.getCustomEffects()) {

                    if (++count >= 2) {
                        return false;
                    }

                    if (pe.getAmplifier() > 2 || pe.getAmplifier() < 0) {
                        return false;
                    }

                }
            }
        }

        return true;
    }


    /**
     * Passes unless VersionUtil reports 1.9 compatibility, since the NBT is read through 1.9_R2
     * server classes; items not in the list, or without a tag, also pass.
     */
    public boolean isLegitNBT(ItemStack stack) {

        if (!VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_9)) return true;


        // The list is rebuilt on every call.
        List<Material> toCheck = new ArrayList<>();
        toCheck.add(Material.CHEST);
        toCheck.add(Material.TRAPPED_CHEST);
        toCheck.add(Material.DISPENSER);
        toCheck.add(Material.ARMOR_STAND);
        toCheck.add(Material.DROPPER);
        toCheck.add(Material.FURNACE);
        toCheck.add(Material.BURNING_FURNACE);
        toCheck.add(Material.MONSTER_EGG);
        if (toCheck.contains(stack.getType())) {
            net.minecraft.server.v1_9_R2.ItemStack nbtStack = CraftItemStack.asNMSCopy(stack);
            if (nbtStack != null) {
                NBTTagCompound tag = nbtStack.getTag();
                if (tag != null) {
                    // Spawn eggs fail only when EntityTag has a Size above 0; any other listed
                    // item fails on any non-empty tag.
                    if (stack.getType() == Material.MONSTER_EGG) {
                        NBTTagCompound eTag = tag.getCompound("EntityTag");

                        if (eTag.getInt("Size") > 0) {
                            return false;
                        }

                        return true;
                    }

                    if (!tag.isEmpty()) {
                        return false;
                    }
                }
                return true;
            }


        }
        return true;
    }
}
