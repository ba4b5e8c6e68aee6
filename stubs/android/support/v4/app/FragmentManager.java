// Replacement for the support library's fragment manager, as g.c() hands it out: a thin wrapper
// over the framework's android.app.FragmentManager.
package android.support.v4.app;

public final class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public v a() {
        return new v(manager.beginTransaction());
    }
}
