/*
 * Modules implementing this get each hit made by a known player from CombatListener.
 */
package me.jumper251.search.listener.listenerbase;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

public interface ICombatBase {

	void onDamageEntityByEntity(EntityDamageByEntityEvent e);

}
