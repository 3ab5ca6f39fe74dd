package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * A row of the sticker drawer: a group's name and icon; selected marks the row in bold.
 */
public class NavItem {
	String name;
	int iconResId;
	int id;
	/**
	 * False until set. It decides whether the row's text is bold.
	 */
	boolean selected;

	public NavItem(String name, int iconResId, int id) {
		this.name = name;
		this.iconResId = iconResId;
		this.id = id;
	}
}
