package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdRequest: carries nothing, as there is no ad server. */
public class c_2 {
    /** Stand-in for AdRequest.Builder. */
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
