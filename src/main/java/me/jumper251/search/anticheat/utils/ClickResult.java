/*
 * Carries a player's name with its left and right click counts, built by Clicks.getClicks as a
 * snapshot; nothing changes the counts afterwards.
 */
package me.jumper251.search.anticheat.utils;

public class ClickResult {

	private String name;
	private int leftClicks, rightClicks;

	public ClickResult(String name, int leftClicks, int rightClicks) {
		this.name = name;
		this.leftClicks = leftClicks;
		this.rightClicks = rightClicks;
	}

	public String getName() {
		return name;
	}

	public int getLeftClicks() {
		return leftClicks;
	}

	public int getRightClicks() {
		return rightClicks;
	}
}
