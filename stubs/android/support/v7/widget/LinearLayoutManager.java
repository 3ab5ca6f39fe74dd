package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the obfuscated support LinearLayoutManager: androidx's, under its short names. */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }

    public void b(int orientation) {
        setOrientation(orientation);
    }
}
