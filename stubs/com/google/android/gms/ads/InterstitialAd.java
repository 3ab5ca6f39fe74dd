package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads SDK's InterstitialAd: there is no ad server, so it never loads and never shows. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Unlike the SDK's, requests nothing.
     */
    public void loadAd(AdRequest request) {
    }

    /** Never, as nothing loads. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show. */
    public void show() {
    }
}
