package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * A sticker group supplied by StickerUtils, listed in the drawer like the fixed groups.
 */
public class StickerCategory extends NavItem {
	public StickerCategory(String name, int iconResId, int id) {
		super(name, iconResId, id);
	}

	/**
	 * Takes effect the next time NavDrawerAdapter binds the row.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
