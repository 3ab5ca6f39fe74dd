/*
 * Static helpers for the butterfly sticker set: one category entry, its drawable ids, and two
 * lookups that return null.
 */
package com.bramerel.collage.musically.grid.sticker;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerCategory;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

public class StickerUtils {
    public static StickerCategory[] createButterflyStickers(Context context) {
        StickerCategory[] categories = new StickerCategory[1];
        // A one-element array whose only category is marked selected; the third argument is passed
        // as given.
        categories[0] = new StickerCategory(context.getString(R.string.sticker_navigation_name_list_butterfly), R.drawable.list_sticker_butterfly, 112);
        categories[0].setSelected(true);
        return categories;
    }

    public static int[][] getButterflyDrawableIds() {
        // One row for the single category from createButterflyStickers, holding 15 drawable ids in
        // numeric order.
        return new int[][]{new int[]{R.drawable.sticker_butterfly_001, R.drawable.sticker_butterfly_002, R.drawable.sticker_butterfly_003, R.drawable.sticker_butterfly_004, R.drawable.sticker_butterfly_005, R.drawable.sticker_butterfly_006, R.drawable.sticker_butterfly_007, R.drawable.sticker_butterfly_008, R.drawable.sticker_butterfly_009, R.drawable.sticker_butterfly_010, R.drawable.sticker_butterfly_011, R.drawable.sticker_butterfly_012, R.drawable.sticker_butterfly_013, R.drawable.sticker_butterfly_014, R.drawable.sticker_butterfly_015}};
    }

    public static View getDefaultView(Activity activity) {
        // Returns null, so callers must handle a missing default view; getStickerClass below does
        // the same for the class.
        return null;
    }

    public static Class getStickerClass() {
        return null;
    }
}
