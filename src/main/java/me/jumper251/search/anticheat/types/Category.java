/*
 * Five kinds of check, used by Module and ModuleType.
 */
package me.jumper251.search.anticheat.types;

public enum Category {
	MOVEMENT,
	COMBAT,
	MISC,
	CHAT,
	WORLD;
}
