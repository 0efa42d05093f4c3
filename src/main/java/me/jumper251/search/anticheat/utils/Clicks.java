package me.jumper251.search.anticheat.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The clicks of one player in one window.
 */
public class Clicks {

	private String name;
	/**
	 * Kept in arrival order and never cleared here, so a new window needs a new Clicks.
	 */
	private List<ClickType> clicks = new ArrayList<>();

	public Clicks(String name) {
		this.name = name;
	}

	public void addClick(ClickType type) {
		clicks.add(type);
	}

	/**
	 * Every click of the window, block placing included.
	 */
	public int getAmount() {
		return clicks.size();
	}

	/**
	 * A snapshot of the left and right clicks so far.
	 */
	public ClickResult getClicks() {
		// Counted again on every call, so the cost grows with the clicks stored.
		int left = 0, right = 0;
		for (ClickType type : clicks) {
			if (type.isLeft()) left++;
			if (type.isRight()) right++;
		}
		return new ClickResult(name, left, right);
	}
}
