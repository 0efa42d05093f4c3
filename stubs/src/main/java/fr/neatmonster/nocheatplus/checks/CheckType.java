// Stand-in for NoCheatPlus' CheckType, written for this project's tests; only the checks the plug-in hooks.
package fr.neatmonster.nocheatplus.checks;

public enum CheckType {
	MOVING_SURVIVALFLY, NET_ATTACKFREQUENCY, COMBINED_IMPROBABLE, FIGHT_SPEED, NET_FLYINGFREQUENCY, BLOCKINTERACT_SPEED
}
