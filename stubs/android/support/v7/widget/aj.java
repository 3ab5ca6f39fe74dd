package android.support.v7.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Stand-in for the obfuscated support DefaultItemAnimator: androidx's. */
public class aj extends DefaultItemAnimator {
}
