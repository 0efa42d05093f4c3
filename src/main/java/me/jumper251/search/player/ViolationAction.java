/*
 * Each action starts with an empty command list; setAction replaces it on the single shared
 * constant, and ActionManager hands that list to the custom handler for CUSTOM.
 */
package me.jumper251.search.player;

import java.util.ArrayList;
import java.util.List;

public enum ViolationAction {

	NONE(null), RESET(null), RESET_KICK(null), BAN(null), KICK(null), CUSTOM(null);

	private List<String> actions;

	ViolationAction(List<String> actions) {
		if (actions == null) {
			actions = new ArrayList<String>();
		}
		this.actions = actions;
	}

	public List<String> getActions() {
		return actions;
	}

	public void setAction(List<String> actions) {
		this.actions = actions;
	}

}
