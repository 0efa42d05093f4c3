// Stand-in for the replay plug-in's ReplayHelper, written for this project's tests: open replay sessions by player name.
package me.jumper251.replay.replaysystem.replaying;

import java.util.HashMap;

public class ReplayHelper {

	public static HashMap<String, Object> replaySessions = new HashMap<>();
}
