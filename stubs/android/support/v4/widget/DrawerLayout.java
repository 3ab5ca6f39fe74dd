package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the obfuscated support DrawerLayout: androidx's, under its short names. */
public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void h(View drawer) {
        openDrawer(drawer);
    }

    public void i(View drawer) {
        closeDrawer(drawer);
    }

    public boolean e(int gravity) {
        return isDrawerOpen(gravity);
    }

    /** androidx's SimpleDrawerListener, whose open and close calls reach the short names. */
    public static class SimpleDrawerListener extends androidx.drawerlayout.widget.DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            a(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            b(drawerView);
        }

        public void a(View drawerView) {
        }

        public void b(View drawerView) {
        }
    }
}
