package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of a group: its drawable, and selectedCount 1 while it is picked.
 */
public class StickerItem {
	public int resourceId;
	public boolean loaded;
	/**
	 * It is an int, not a flag: 1 while the sticker is picked, 0 otherwise.
	 */
	public int selectedCount;

	public StickerItem(int resourceId) {
		this.resourceId = resourceId;
	}
}
