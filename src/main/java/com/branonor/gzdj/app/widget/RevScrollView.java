/*
 * Reports reaching the end of a ScrollView's content by checking, after each scroll change,
 * whether the view's bottom edge has reached the first child's measured height.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it has been scrolled to the bottom of its content.
 */
public class RevScrollView extends ScrollView {
    private OnScrollToBottomListener mOnScrollToBottomListener;

    public RevScrollView(Context context) {
        super(context);
    }

    public RevScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        mOnScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View content = getChildAt(0);
        // Fires only on downward moves that end at or past the bottom: with 2000 px of content in
        // an 800 px view, scrolling to t = 1200 calls the listener; it can fire again after
        // scrolling up and back.
        if (mOnScrollToBottomListener != null && content != null && t > oldt
                && t + getHeight() >= content.getMeasuredHeight()) {
            mOnScrollToBottomListener.onScrollToBottom();
        }
    }

    public interface OnScrollToBottomListener {
        void onScrollToBottom();
    }
}
