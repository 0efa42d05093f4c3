// Stand-in for PacketWrapper (copy relocated into the plug-in's package), written for this project's tests; only the members the plug-in calls (1.9 field layout).
package search.com.comphenix.packetwrapper;

import org.bukkit.inventory.ItemStack;

import com.comphenix.protocol.events.PacketContainer;

public class WrapperPlayClientSetCreativeSlot extends AbstractPacket {

	public WrapperPlayClientSetCreativeSlot(PacketContainer packet) {
		super(packet);
	}

	public ItemStack getClickedItem() {
		return handle.getItemModifier().read(0);
	}
}
