// Replacement for the support library's minified FragmentActivity (outside code that no registry
// serves under this name), over the framework's Activity and its fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class g extends Activity {

    /** The fragment manager of this activity. */
    public FragmentManager c() {
        return new FragmentManager(getFragmentManager());
    }
}
