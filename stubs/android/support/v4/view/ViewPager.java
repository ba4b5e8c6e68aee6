// Replacement for the support library's ViewPager: shows one page of its adapter at a time and
// moves to the next or previous page on a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current = -1;
    private Object currentKey;
    private float downX;
    private final int touchSlop;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Told of the page that is selected. */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    /** Sets the adapter and shows its first page. */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null && current >= 0) {
            this.adapter.destroyItem(this, current, currentKey);
        }
        this.adapter = adapter;
        current = -1;
        if (adapter.getCount() > 0) {
            setCurrentItem(0);
        }
    }

    /** Shows page index. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount() || index == current) {
            return;
        }
        if (current >= 0) {
            adapter.destroyItem(this, current, currentKey);
        }
        currentKey = adapter.instantiateItem(this, index);
        current = index;
        if (listener != null) {
            listener.onPageSelected(index);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        // A horizontal drag belongs to the pager, not to the page under it.
        return Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                setCurrentItem(dx < 0 ? current + 1 : current - 1);
            }
        }
        return true;
    }
}
