/*
 * Pager adapter over a fixed list of views. Each page is the view at its position: it is added to
 * the container when instantiated and removed when destroyed. The view itself is the page key, so
 * isViewFromObject compares references.
 */
package com.torririx.windbell.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The find tab's banner: one page per given view.
 */
public class AdPageAdapter extends PagerAdapter {

    /**
     * Kept as passed in; getCount reads its size on every call.
     */
    private final List<View> mViews;

    public AdPageAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
