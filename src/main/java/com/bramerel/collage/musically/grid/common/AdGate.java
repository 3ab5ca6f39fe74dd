package com.bramerel.collage.musically.grid.common;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Puts an interstitial ad in front of an action: a loaded ad is shown first, and the action runs
 * either way, at once when no ad has loaded.
 */
public class AdGate {
    public interface AdAction {
        void onContinue();
    }

    public static void runAfterAd(AdAction action, InterstitialAd interstitialAd, Activity activity, String tag) {
        if (interstitialAd.isLoaded()) {
            // show() does not wait for the ad, so the action runs as soon as show returns, not
            // when the ad is closed.
            interstitialAd.show();
        }
        action.onContinue();
    }
}
