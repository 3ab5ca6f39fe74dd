package com.bramerel.collage.musically.grid.common;

import android.app.Activity;
import android.view.View;

/**
 * The Gallery / Camera menu over the home screen: shown by a template button, hidden by any click
 * on it (either button or its background) and by back.
 */
public class SelectMenu {
    public static final int ACTION_CLICK = 0;
    public static final int ACTION_SHOW = 1;

    public SelectMenu(Activity activity) {
    }

    public void show(View menu) {
        menu.setVisibility(View.VISIBLE);
    }

    public void onMenuClick(View menu, View clicked, int id) {
        // Any click hides the menu, whatever view or id it came from.
        hideIfShown(menu);
    }

    /** True when the menu was shown and is now hidden. */
    public boolean hideIfShown(View menu) {
        // INVISIBLE also counts as not shown. A false result tells the caller that nothing was
        // hidden.
        if (menu.getVisibility() != View.VISIBLE) {
            return false;
        }
        menu.setVisibility(View.GONE);
        return true;
    }
}
