package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads SDK's InterstitialAd: there is no ad server, so it never loads and never shows. */
public class g {
    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c_2 request) {
    }

    /** isLoaded: never, as nothing loads. */
    public boolean a() {
        return false;
    }

    /** show: nothing to show. */
    public void b() {
    }
}
