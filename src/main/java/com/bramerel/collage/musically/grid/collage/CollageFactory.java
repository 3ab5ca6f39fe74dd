package com.bramerel.collage.musically.grid.collage;

import android.support.v7.app.c;

import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.ImageItem;

import java.util.ArrayList;

/**
 * Adds the app's fragments to an activity's fragment manager under fixed tags, and finds them
 * again by those tags.
 */
public class CollageFactory {
    private static final String FULLSCREEN_TAG = "FullscreenFragment";

    public static void showFullscreen(c activity, int containerId, ArrayList<ImageItem> items, int position) {
        activity.e().a().a(containerId, FullscreenFragment.newInstance(items, position), FULLSCREEN_TAG).b();
    }

    public static FullscreenFragment findFullscreenFragment(c activity) {
        return (FullscreenFragment) activity.e().a(FULLSCREEN_TAG);
    }
}
