package com.bramerel.collage.musically.grid.collage;

import android.support.v7.app.c;

import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment2;
import com.bramerel.collage.musically.grid.gallery.ImageItem;
import com.google.android.gms.ads.g;

import java.util.ArrayList;

/**
 * Adds the app's fragments to an activity's fragment manager under fixed tags, and finds them
 * again by those tags.
 */
public class CollageFactory {
    private static final String FULLSCREEN_TAG = "FullscreenFragment";
    private static final String GALLERY_TAG = "GalleryFragment";
    private static final String GALLERY2_TAG = "GalleryFragment2";

    public static void showFullscreen(c activity, int containerId, ArrayList<ImageItem> items, int position) {
        activity.e().a().a(containerId, FullscreenFragment.newInstance(items, position), FULLSCREEN_TAG).b();
    }

    public static FullscreenFragment findFullscreenFragment(c activity) {
        return (FullscreenFragment) activity.e().a(FULLSCREEN_TAG);
    }

    /** The gallery of saved collages; when its back is handled, it is removed. */
    public static void addGalleryFragment(final c activity, int containerId, g interstitialAd, boolean show) {
        final GalleryFragment fragment = new GalleryFragment();
        fragment.setCallback(new GalleryFragment.BackHandledListener() {
            @Override
            public void onBackHandled() {
                activity.e().a().a(fragment).c();
            }
        });
        activity.e().a().a(containerId, fragment, GALLERY_TAG).b();
    }

    public static GalleryFragment2 addGalleryFragment2(c activity, int containerId, g interstitialAd, boolean show) {
        GalleryFragment2 fragment = new GalleryFragment2();
        activity.e().a().a(containerId, fragment, GALLERY2_TAG).b();
        return fragment;
    }

    public static GalleryFragment findGalleryFragment(c activity) {
        return (GalleryFragment) activity.e().a(GALLERY_TAG);
    }

    public static GalleryFragment2 findGalleryFragment2(c activity) {
        return (GalleryFragment2) activity.e().a(GALLERY2_TAG);
    }
}
