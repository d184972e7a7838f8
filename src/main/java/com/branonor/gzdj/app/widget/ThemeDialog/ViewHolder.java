/*
 * Wraps a single content view in a vertical LinearLayout root that getView builds, so a dialog can
 * place a header above it and a footer below it. A background and a key listener can be set before
 * getView, which applies them to the new root. addHeader and addFooter work on that root, so they
 * need getView to have run first.
 */
package com.branonor.gzdj.app.widget.ThemeDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds one given view as the dialog's content, between the header and the footer.
 */
public class ViewHolder implements Holder {
    private final View mContentView;
    private LinearLayout mRoot;
    private View mHeader;
    private View mFooter;
    private View.OnKeyListener mOnKeyListener;
    private int mBackgroundResource;

    public ViewHolder(View contentView) {
        mContentView = contentView;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        mRoot = new LinearLayout(inflater.getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);
        if (mBackgroundResource != 0) {
            mRoot.setBackgroundResource(mBackgroundResource);
        }
        // A view can have only one parent, so it is taken out of any earlier one; otherwise adding
        // it again, as on a second getView, would throw.
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        mRoot.addView(mContentView);
        // Lets the root take focus so that the key listener gets key events.
        mRoot.setFocusableInTouchMode(true);
        if (mOnKeyListener != null) {
            mRoot.setOnKeyListener(mOnKeyListener);
        }
        return mRoot;
    }

    @Override
    public View getInflatedView() {
        return mRoot;
    }

    @Override
    public void addHeader(View header) {
        if (header != null) {
            mHeader = header;
            mRoot.addView(header, 0);
        }
    }

    @Override
    public void addFooter(View footer) {
        if (footer != null) {
            mFooter = footer;
            mRoot.addView(footer);
        }
    }

    @Override
    public View getHeader() {
        return mHeader;
    }

    @Override
    public View getFooter() {
        return mFooter;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
        if (mRoot != null) {
            mRoot.setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        mBackgroundResource = resId;
    }
}
