package me.jumper251.search.anticheat.utils;

/**
 * LabyMod features a server can switch off; the name is sent in the LABYMOD payload.
 */
public enum LabymodFeature {
	/**
	 * The constant names are what is sent, so renaming one changes the payload.
	 */
	DAMAGEINDICATOR, MINIMAP_RADAR
}
