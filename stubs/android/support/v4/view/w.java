// Replacement for the support library's minified PagerAdapter, as ViewPager here calls it.
package android.support.v4.view;

import android.view.View;

public abstract class w {

    /** Number of pages. */
    public abstract int a();

    /** Adds page index to the pager and returns its key. */
    public abstract Object a(View pager, int index);

    /** Whether the view is the page of that key. */
    public abstract boolean a(View view, Object key);

    /** Removes page index from the pager. */
    public abstract void b(View pager, int index);
}
