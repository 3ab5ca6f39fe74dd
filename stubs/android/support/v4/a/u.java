package android.support.v4.a;

import androidx.fragment.app.FragmentTransaction;

/** Stand-in for the obfuscated support FragmentTransaction: wraps androidx's, under its short names. */
public class u {
    final FragmentTransaction transaction;

    u(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public u a(int containerId, k fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public u a(k fragment) {
        transaction.remove(fragment);
        return this;
    }

    public u b(k fragment) {
        transaction.hide(fragment);
        return this;
    }

    public u c(k fragment) {
        transaction.show(fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }

    public int c() {
        return transaction.commitAllowingStateLoss();
    }
}
