package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdRequest: carries nothing, as there is no ad server. */
public class AdRequest {
    /** Stand-in for AdRequest.Builder. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
