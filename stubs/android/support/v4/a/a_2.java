package android.support.v4.a;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Stand-in for the obfuscated support ActivityCompat: androidx's, under its short names. */
public class a_2 extends ActivityCompat {
    public static boolean a(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }
}
