// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Achievement;

public interface Player extends HumanEntity {
	boolean isOnline();

	void kickPlayer(String message);

	boolean performCommand(String command);

	boolean isFlying();

	void setFlying(boolean value);

	float getFlySpeed();

	void setFlySpeed(float value);

	float getWalkSpeed();

	void setWalkSpeed(float value);

	boolean isSneaking();

	void setSneaking(boolean sneak);

	void awardAchievement(Achievement achievement);

	void removeAchievement(Achievement achievement);
}
