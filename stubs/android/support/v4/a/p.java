package android.support.v4.a;

import androidx.fragment.app.FragmentManager;

/** Stand-in for the obfuscated support FragmentManager: wraps androidx's, under its short names. */
public class p {
    final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }

    public k a(String tag) {
        return (k) manager.findFragmentByTag(tag);
    }

    public u a() {
        return new u(manager.beginTransaction());
    }

    public boolean b() {
        return manager.executePendingTransactions();
    }
}
