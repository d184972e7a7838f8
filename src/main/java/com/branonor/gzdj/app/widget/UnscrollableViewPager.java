/*
 * Adds one switch to ViewPager: while it is off, both touch methods return false at once, because
 * && skips the super call, so no swipe can start a drag.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class UnscrollableViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public UnscrollableViewPager(Context context) {
        super(context);
    }

    public UnscrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here means the pager never takes the gesture, so the pages' own views
        // keep receiving it.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
