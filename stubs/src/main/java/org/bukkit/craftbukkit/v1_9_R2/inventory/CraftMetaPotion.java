// Stand-in for the game server (CraftBukkit v1_9_R2), written for this project's tests; only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R2.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

public class CraftMetaPotion implements PotionMeta {
	private final List<PotionEffect> customEffects = new ArrayList<>();

	@Override
	public List<PotionEffect> getCustomEffects() {
		return new ArrayList<>(customEffects);
	}

	@Override
	public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
		for (int i = 0; i < customEffects.size(); i++) {
			if (customEffects.get(i).getType() == effect.getType()) {
				if (!overwrite) return false;
				customEffects.set(i, effect);
				return true;
			}
		}
		return customEffects.add(effect);
	}
}
