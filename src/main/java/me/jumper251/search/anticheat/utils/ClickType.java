package me.jumper251.search.anticheat.utils;

/**
 * Kind of a click. LEFT_ kinds are left clicks, RIGHT_AIR and RIGHT_BLOCK right clicks;
 * RIGHT_BLOCK_WITH_BLOCK is block placing and counts as neither.
 */
public enum ClickType {
	/**
	 * A new kind counts as neither left nor right until isLeft or isRight names it.
	 */
	RIGHT_BLOCK_WITH_BLOCK, RIGHT_BLOCK, LEFT_AIR, LEFT_BLOCK, RIGHT_AIR;

	public boolean isLeft() {
		return this == LEFT_AIR || this == LEFT_BLOCK;
	}

	public boolean isRight() {
		return this == RIGHT_AIR || this == RIGHT_BLOCK;
	}
}
