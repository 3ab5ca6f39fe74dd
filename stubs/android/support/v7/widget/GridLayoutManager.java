package android.support.v7.widget;

import android.content.Context;
import android.os.Parcelable;

/** Stand-in for the obfuscated support GridLayoutManager: androidx's, under its short names. */
public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public int l() {
        return findFirstVisibleItemPosition();
    }

    public Parcelable c() {
        return onSaveInstanceState();
    }

    public void a(Parcelable state) {
        onRestoreInstanceState(state);
    }
}
