// Replacement for the support library's PagerAdapter, as ViewPager here calls it.
package android.support.v4.view;

import android.view.View;

public abstract class PagerAdapter {

    /** Number of pages. */
    public abstract int getCount();

    /** Adds page position to the container and returns its key. */
    public abstract Object instantiateItem(View container, int position);

    /** Whether the view is the page of that key. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** Removes page position, whose key is object, from the container. */
    public abstract void destroyItem(View container, int position, Object object);
}
