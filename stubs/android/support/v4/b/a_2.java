package android.support.v4.b;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Stand-in for the obfuscated support ContextCompat: androidx's, under its short names. */
public class a_2 extends ContextCompat {
    public static int a(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
