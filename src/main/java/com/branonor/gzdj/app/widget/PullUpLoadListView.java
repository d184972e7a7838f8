/*
 * ListView that is its own scroll listener and drives paging. onScroll records whether the last
 * row is visible; when scrolling then flings or stops in that state with no load running, it jumps
 * to the end, shows a loading footer and calls the registered pullUpLoadListener. The caller must
 * call onPullUpLoadFinished when its load completes, which clears the loading flag and either
 * shows a no-more message or hides the footer. A linked SwipeRefreshLayout is enabled only while
 * the list sits at its very top.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullUpLoadListView extends ListView implements AbsListView.OnScrollListener {
    private static final String FOOTER_VIEW_CONTENT_LOADING = "正在加载....";
    private static final String FOOTER_VIEW_CONTENT_NO_MORE = "已无更多内容";
    private pullUpLoadListener mPullUpLoadListener;

    private boolean mIsPullUpLoading;//当前是否正在上拉加载
    private boolean mIsScrollToBottom;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PullUpLoadFooter mFooterView;

    private boolean isNoMore = false;

    public PullUpLoadListView(Context context) {
        this(context, null);
    }

    public PullUpLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullUpLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsPullUpLoading = false;
        setOnScrollListener(this);
    }

    public void setOnPullUpLoadListener(pullUpLoadListener pullUpLoadListener) {
        mPullUpLoadListener = pullUpLoadListener;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The loading flag keeps a second load from starting until onPullUpLoadFinished clears it.
        if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE) && mIsScrollToBottom && !mIsPullUpLoading) {
            mIsPullUpLoading = true;
            // Moves to the end of the list so the footer added next comes into view.
            setSelection(getCount());
            if (mPullUpLoadListener != null) {
                startPullUpLoad();
            }
        }
        if (mSwipeRefreshLayout != null) {
            // Only a first row at position 0 whose top is not above the padding counts as scrolled
            // to the top; an empty list, with no children, disables pull-to-refresh too.
            if (getChildCount() > 0
                    && getFirstVisiblePosition() == 0
                    && getChildAt(0).getTop() >= getPaddingTop()) {
                mSwipeRefreshLayout.setEnabled(true);
            } else {
                mSwipeRefreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Compares adapter positions, so header and footer rows count toward both sides.
        if (getLastVisiblePosition() == totalItemCount - 1) {
            mIsScrollToBottom = true;
        } else {
            mIsScrollToBottom = false;
        }
    }

    /**
     * True when there are rows, no load runs and the visible range reaches the end; for example
     * first 10 plus 5 visible equals a total of 15.
     */
    private boolean needLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return totalItemCount != 0 && mIsPullUpLoading == false &&
                (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    private void startPullUpLoad() {
        if (mPullUpLoadListener != null) {
            showFooterView();
            mIsPullUpLoading = true;
            mPullUpLoadListener.pullUpLoading();
        }

    }
    /**
     * The flag is kept for isNoMore; with no footer yet, the no-more text cannot be shown and the
     * hide call does nothing.
     */
    public void onPullUpLoadFinished(boolean isNoMore) {
        this.isNoMore = isNoMore;
        mIsPullUpLoading = false;
        if (isNoMore && mFooterView != null) {
            mFooterView.updateView(PullUpLoadFooter.State.NOT_LOADING, FOOTER_VIEW_CONTENT_NO_MORE);
        } else {
            hideFooterView();
        }
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    private void showFooterView() {
        // Created and added on the first load only; later loads reuse it.
        if (mFooterView == null) {
            mFooterView = new PullUpLoadFooter(getContext());
            addFooterView(mFooterView);
        }

        mFooterView.setVisibility(VISIBLE);
        mFooterView.updateView(PullUpLoadFooter.State.LOADING, FOOTER_VIEW_CONTENT_LOADING);
    }

    private void hideFooterView() {
        if (mFooterView != null) {
            // INVISIBLE keeps the footer's row height at the end of the list.
            mFooterView.setVisibility(INVISIBLE);
        }
    }

    public interface pullUpLoadListener {
        void pullUpLoading();
    }

    public static interface OnSwipeIsValid {
        void setSwipeEnabledFalse();

        void setSwipeEnabledTrue();
    }
}
