package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.collage.musically.grid.gallery.GalleryFragment2;

public class CollageUtils {
    /**
     * Converts value, given in a TypedValue unit (1 is dp), to whole pixels for this context's
     * display.
     */
    public static int applyDimension(Context context, int unit, float value) {
        // Rounds to the nearest pixel. For example, 4 dp at a density of 2.625 is 10.5, which
        // rounds to 11.
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }

    /** The photo picker has handed on its picture, so it closes as the editor opens. */
    public static void onEditorLaunch(FragmentActivity activity) {
        GalleryFragment2 picker = CollageFactory.findGalleryFragment2(activity);
        // Null when the picker was never added or its add has not run yet; then there is nothing
        // to close.
        if (picker != null) {
            picker.handleBack();
        }
    }

    public static void styleTitle(Context context, TextView title) {
        // Uses the "cursive" family name in bold.
        title.setTypeface(Typeface.create("cursive", Typeface.BOLD));
    }
}
