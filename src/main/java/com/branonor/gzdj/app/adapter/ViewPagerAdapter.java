/*
 * Pages a fixed list of views that are made in advance: instantiateItem adds the view at a
 * position to the container and returns it as the key, and destroyItem removes it again. The same
 * view instance returns each time a page comes back into range.
 */
package com.branonor.gzdj.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ready-made views, with optional titles for a TabLayout.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final List<View> mViews;
    private String[] mTitles;

    public ViewPagerAdapter(List<View> views) {
        mViews = views;
    }

    public void setTitles(String[] titles) {
        mTitles = titles;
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
        View view = mViews.get(position);
        // A view can have only one parent, so destroyItem must remove it before the pager adds it
        // again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles beyond the array give null; with two titles, position 2 gets null, as does any
        // position when none were set.
        return mTitles != null && position < mTitles.length ? mTitles[position] : null;
    }
}
