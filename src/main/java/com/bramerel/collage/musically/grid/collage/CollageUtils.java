package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.util.TypedValue;

public class CollageUtils {
    /**
     * Converts value, given in a TypedValue unit (1 is dp), to whole pixels for this context's
     * display.
     */
    public static int applyDimension(Context context, int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }
}
