/*
 * Describes a fake player entity. It can be spawned at a location with a given ping for a set of
 * players, moved or removed, added to a team entry, and given an id, name, UUID, metadata, game
 * profile, pitch and yaw.
 */
package me.jumper251.search.anticheat.utils.npc;

import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedGameProfile;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface INPC {

    public void spawn(Location loc, int ping,Player... players);

    public void remove();

    public void teleport(Location loc, boolean remove);


    public void addToTeam(String entry);


    public int getId();

    public String getName();

    public UUID getUuid();


    public void setId(int id);

    public void setName(String name);

    public void setUuid(UUID uuid);


    public void setData(WrappedDataWatcher data);

    public void setProfile(WrappedGameProfile profile);

    public void setPitch(float pitch);

    public void setYaw(float yaw);

}
