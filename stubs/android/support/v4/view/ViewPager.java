// Replacement for the support library's ViewPager: shows one page of its adapter at a time and
// moves to the next or previous page on a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private w adapter;
    private V listener;
    private int current = -1;
    private float downX;
    private final int touchSlop;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the adapter and shows its first page. */
    public void a(w adapter) {
        if (this.adapter != null && current >= 0) {
            this.adapter.b(this, current);
        }
        this.adapter = adapter;
        current = -1;
        if (adapter.a() > 0) {
            a(0);
        }
    }

    /** Shows page index. */
    public void a(int index) {
        if (adapter == null || index < 0 || index >= adapter.a() || index == current) {
            return;
        }
        if (current >= 0) {
            adapter.b(this, current);
        }
        adapter.a(this, index);
        current = index;
        if (listener != null) {
            listener.a(index);
        }
    }

    public void a(V listener) {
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
                a(dx < 0 ? current + 1 : current - 1);
            }
        }
        return true;
    }
}
