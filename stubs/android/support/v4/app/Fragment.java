// Replacement for the support library's minified Fragment, over the framework's
// android.app.Fragment: its lifecycle calls reach the minified hooks that subclasses override.
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    /** Creates the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** The fragment is created. */
    public void b(Bundle savedInstanceState) {
    }

    /** The activity's onCreate has returned. */
    public void c(Bundle savedInstanceState) {
    }

    /** The activity this fragment is attached to, or null. */
    public final Activity b() {
        return getActivity();
    }

    public final Resources c() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }
}
