package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the support ViewPager: androidx's, which takes a p as its adapter. */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
