/*
 * Opens the full-screen viewer and the two gallery fragments by adding each one to a container
 * under a fixed tag, and each find method looks it up again by that tag. Every add builds a new
 * fragment, and nothing checks whether one already holds the tag. commit() only schedules a
 * transaction, so a find called straight after an add can still return null.
 */
package com.bramerel.collage.musically.grid.collage;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment2;
import com.bramerel.collage.musically.grid.gallery.ImageItem;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * Adds the app's fragments to an activity's fragment manager under fixed tags, and finds them
 * again by those tags.
 */
public class CollageFactory {
    /**
     * The find methods depend on these tags matching the ones used by the adds, and a find returns
     * null when no fragment holds the tag.
     */
    private static final String FULLSCREEN_TAG = "FullscreenFragment";
    private static final String GALLERY_TAG = "GalleryFragment";
    private static final String GALLERY2_TAG = "GalleryFragment2";

    public static void showFullscreen(FragmentActivity activity, int containerId, ArrayList<ImageItem> items, int position) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, FullscreenFragment.newInstance(items, position), FULLSCREEN_TAG).commit();
    }

    public static FullscreenFragment findFullscreenFragment(FragmentActivity activity) {
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag(FULLSCREEN_TAG);
    }

    /** The gallery of saved collages; when its back is handled, it is removed. */
    public static void addGalleryFragment(final FragmentActivity activity, int containerId, InterstitialAd interstitialAd, boolean show) {
        final GalleryFragment fragment = new GalleryFragment();
        fragment.setCallback(new GalleryFragment.BackHandledListener() {
            @Override
            public void onBackHandled() {
                // The fragment is final so this callback removes the very instance that was added,
                // and commitAllowingStateLoss lets the removal run even after the activity has
                // saved its state.
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, GALLERY_TAG).commit();
    }

    /**
     * The new fragment is returned so the caller can use its mode and limit setters, and because
     * commit() only schedules the add, setters called right away apply before the fragment builds
     * its view.
     */
    public static GalleryFragment2 addGalleryFragment2(FragmentActivity activity, int containerId, InterstitialAd interstitialAd, boolean show) {
        GalleryFragment2 fragment = new GalleryFragment2();
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, GALLERY2_TAG).commit();
        return fragment;
    }

    public static GalleryFragment findGalleryFragment(FragmentActivity activity) {
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
    }

    public static GalleryFragment2 findGalleryFragment2(FragmentActivity activity) {
        return (GalleryFragment2) activity.getSupportFragmentManager().findFragmentByTag(GALLERY2_TAG);
    }
}
