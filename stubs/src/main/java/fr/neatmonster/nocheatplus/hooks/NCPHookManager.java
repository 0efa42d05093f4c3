// Stand-in for NoCheatPlus' NCPHookManager, written for this project's tests: hooks by check type, and fail(...),
// through which the host side reports a failed check.
package fr.neatmonster.nocheatplus.hooks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

import fr.neatmonster.nocheatplus.checks.CheckType;

public class NCPHookManager {

	private static final Map<CheckType, List<NCPHook>> hooks = new ConcurrentHashMap<>();

	/**
	 * Returns nothing here; NoCheatPlus returns the new hook's id.
	 */
	public static void addHook(CheckType checkType, NCPHook hook) {
		hooks.computeIfAbsent(checkType, t -> new CopyOnWriteArrayList<>()).add(hook);
	}

	public static void removeHook(NCPHook hook) {
		for (List<NCPHook> list : hooks.values()) list.remove(hook);
	}

	public static boolean fail(CheckType checkType, Player player, double totalVl) {
		boolean cancel = false;
		List<NCPHook> list = hooks.get(checkType);
		if (list != null) {
			for (NCPHook hook : list) cancel |= hook.onCheckFailure(checkType, player, () -> totalVl);
		}
		return cancel;
	}
}
