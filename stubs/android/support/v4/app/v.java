// Replacement for the support library's minified FragmentTransaction, over the framework's
// android.app.FragmentTransaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public final class v {
    private final FragmentTransaction transaction;

    v(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Sets the transition, e.g. FragmentTransaction.TRANSIT_FRAGMENT_OPEN (4097). */
    public v a(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    /** Puts the fragment into the container under the tag, in place of what is there. */
    public v a(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** Commits the transaction. */
    public int a() {
        return transaction.commit();
    }
}
