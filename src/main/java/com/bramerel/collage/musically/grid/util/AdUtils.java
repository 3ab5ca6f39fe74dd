package com.bramerel.collage.musically.grid.util;

import android.content.Context;

public class AdUtils {
    /**
     * True only once a purchase of the ad-free option has been recorded in the "purchases"
     * preferences. The app itself records none, so ads stay on.
     */
    public static boolean isAdFree(Context context) {
        // A missing preferences file or key reads as false, so ads show by default.
        return context.getSharedPreferences("purchases", Context.MODE_PRIVATE).getBoolean("ad_free", false);
    }
}
