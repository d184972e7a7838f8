/*
 * Footer row for the pull-up list that inflates its layout into itself and switches between a
 * loading part and a not-loading part, each with its own label. updateView makes one part visible,
 * sets that part's text and hides the other.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branonor.gzdj.app.R;

public class PullUpLoadFooter extends LinearLayout {
    public PullUpLoadFooter(Context context) {
        super(context);
        initView();
    }

    public PullUpLoadFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private TextView mLoadingText, mNotLoadingText;
    private LinearLayout mLoadingLayout, mNotLoadingLayout;

    public static enum State {LOADING, NOT_LOADING}

    private void initView() {
        // Because this is passed as the root, the layout is attached to the footer, and the
        // returned view is searched for the two parts and their labels.
        View view = inflate(getContext(), R.layout.pull_up_load_footer, this);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.pulListViewFooter_loading);
        mLoadingText = (TextView) view
                .findViewById(R.id.pulListViewFooter_loadingLabel);
        mNotLoadingLayout = (LinearLayout) view.findViewById(R.id.pulListViewFooter_notLoading);
        mNotLoadingText = (TextView) view.findViewById(R.id.pulListViewFooter_notLoadingLabel);
    }

    public void updateView(State state, String content) {
        // Any state other than LOADING, null included, takes the not-loading branch.
        if (state == State.LOADING) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden part's layout space.
            mNotLoadingLayout.setVisibility(View.INVISIBLE);

            mLoadingText.setText(content);
        } else {
            mLoadingLayout.setVisibility(View.INVISIBLE);
            mNotLoadingLayout.setVisibility(View.VISIBLE);

            mNotLoadingText.setText(content);
        }
    }
}
