/*
 * Feeds a ViewPager from a fixed list of prebuilt page views. Each page's key object is the View
 * itself, added to the pager when instantiated and removed when destroyed.
 */
package com.solsalix.wechatclear;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页的ViewPager适配器，每页是一个view
 */
final class IntroPagerAdapter extends PagerAdapter {

    private ArrayList pages;

    public IntroPagerAdapter(List list) {
        // The constructor stores the caller's list reference, so the list must be an ArrayList or
        // this cast throws ClassCastException.
        pages = (ArrayList) list;
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Object instantiateItem(View view, int index) {
        ((ViewPager) view).addView((View) pages.get(index));
        return pages.get(index);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public final void destroyItem(View view, int index, Object object) {
        ((ViewPager) view).removeView((View) pages.get(index));
    }
}
