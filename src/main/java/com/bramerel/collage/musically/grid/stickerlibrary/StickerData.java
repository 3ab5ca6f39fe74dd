/*
 * Supplies the fixed sticker groups as a table of drawable ids.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

/**
 * Drawables of the eleven fixed sticker groups, one row a group, in the drawer's order.
 */
public class StickerData {
	/**
	 * Row g holds the stickers of group g, three ids in each of the eleven rows, read as
	 * defaultGroups[g][i]. final fixes only the reference, so any caller can still overwrite
	 * entries and every reader sees that change.
	 */
	public static final int[][] defaultGroups = {
		{ R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3 },
		{ R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2, R.drawable.sticker_cat_face_3 },
		{ R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2, R.drawable.sticker_dog_face_3 },
		{ R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3 },
		{ R.drawable.sticker_monster_1, R.drawable.sticker_monster_2, R.drawable.sticker_monster_3 },
		{ R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3 },
		{ R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3 },
		{ R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2, R.drawable.sticker_flower_crown_3 },
		{ R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2, R.drawable.sticker_rainbow_3 },
		{ R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3 },
		{ R.drawable.sticker_other_1, R.drawable.sticker_other_2, R.drawable.sticker_other_3 } };
}
