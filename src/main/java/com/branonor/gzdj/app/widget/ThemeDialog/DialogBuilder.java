/*
 * Holds the settings of a FloatDialog, set through chained setters that each return the builder
 * and read back through getters once create hands the builder to FloatDialog.newInstance. The
 * content holder falls back to a ListHolder, and the content background is applied to it when it
 * is fetched. Several getters return fixed values: no click, dismiss, cancel or back-press
 * listener, always cancelable, full-width centred content and zero padding.
 */
package com.branonor.gzdj.app.widget.ThemeDialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.branonor.gzdj.app.util.DensityUtil;

/**
 * Collects the settings of a FloatDialog: its content holder (a list or a single view), header,
 * footer, listeners and content background, then creates the dialog.
 */
public class DialogBuilder {
    private static final int MARGIN_DP = 24;

    private final Context mContext;
    private Holder mHolder;
    private BaseAdapter mAdapter;
    private View mHeaderView;
    private View mFooterView;
    private int mContentBackgroundResource;
    private OnItemClickListener mOnItemClickListener;
    private OnFooterClickListener mPositiveClickListener;
    private OnFooterClickListener mNegativeClickListener;
    /**
     * One value for all four sides, computed once from DensityUtil.dip2px with 24.
     */
    private final int[] mContentMargin;

    public DialogBuilder(Context context) {
        mContext = context;
        int margin = DensityUtil.dip2px(context, MARGIN_DP);
        mContentMargin = new int[]{margin, margin, margin, margin};
    }

    public Context getContext() {
        return mContext;
    }

    public DialogBuilder setHeader(int layoutId) {
        // Inflated with no parent, so the layout root's layout_ attributes are not applied; the
        // same holds for setFooter with a layout id.
        mHeaderView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
        return this;
    }

    public DialogBuilder setHeader(View view) {
        mHeaderView = view;
        return this;
    }

    public DialogBuilder setFooter(int layoutId) {
        mFooterView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
        return this;
    }

    public DialogBuilder setFooter(View view) {
        mFooterView = view;
        return this;
    }

    public DialogBuilder setContentHolder(Holder holder) {
        mHolder = holder;
        return this;
    }

    public DialogBuilder setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        return this;
    }

    public DialogBuilder setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public DialogBuilder setContentBackgroundResource(int resId) {
        mContentBackgroundResource = resId;
        return this;
    }

    public DialogBuilder setPositiveClickListener(OnFooterClickListener listener) {
        mPositiveClickListener = listener;
        return this;
    }

    public DialogBuilder setNegativeClickListener(OnFooterClickListener listener) {
        mNegativeClickListener = listener;
        return this;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * The content holder, a list when none was set, with the content background applied.
     */
    public Holder getHolder() {
        if (mHolder == null) {
            mHolder = new ListHolder();
        }
        // The background is pushed on every call, so setContentBackgroundResource must come before
        // the first getHolder, and 0 leaves the holder's background alone; ListHolder applies it
        // only in getView, so the holder must be fetched here before it builds its view.
        if (mContentBackgroundResource != 0) {
            mHolder.setBackgroundResource(mContentBackgroundResource);
        }
        return mHolder;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return null;
    }

    public OnDismissListener getOnDismissListener() {
        return null;
    }

    public OnCancelListener getOnCancelListener() {
        return null;
    }

    public OnBackPressListener getOnBackPressListener() {
        return null;
    }

    public OnFooterClickListener getPositiveClickListener() {
        return mPositiveClickListener;
    }

    public OnFooterClickListener getNegativeClickListener() {
        return mNegativeClickListener;
    }

    public boolean isCancelable() {
        return true;
    }

    public FrameLayout.LayoutParams getContentParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public int[] getContentPadding() {
        // A fresh all-zero array on each call.
        return new int[4];
    }

    public int[] getContentMargin() {
        // The same array on each call, so a change made by a caller stays in the builder.
        return mContentMargin;
    }

    public FloatDialog create() {
        // Each call hands this same builder, with its holder and views, to
        // FloatDialog.newInstance.
        return FloatDialog.newInstance(this);
    }
}
