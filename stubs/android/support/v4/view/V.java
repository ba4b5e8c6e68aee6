// Replacement for the support library's minified ViewPager.OnPageChangeListener.
package android.support.v4.view;

public interface V {
    /** Page index has been selected. */
    void a(int index);
}
