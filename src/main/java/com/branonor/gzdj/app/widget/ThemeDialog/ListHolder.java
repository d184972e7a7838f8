/*
 * Backs the dialog's content with a ListView built in getView; addHeader, addFooter and setAdapter
 * all use that list, so getView has to run first. The background and key listener stored before
 * then are applied when the list is built, and a later key listener goes straight onto it. Row
 * clicks are shifted past the header rows and handed to the OnHolderListener as the adapter item,
 * the view and the row index.
 */
package com.branonor.gzdj.app.widget.ThemeDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.orhanobut.dialogplus.OnHolderListener;

/**
 * Shows the dialog's adapter as a list, the header and footer scrolling with its rows.
 */
public class ListHolder implements HolderAdapter, AdapterView.OnItemClickListener {
    private ListView mListView;
    private View mHeader;
    private View mFooter;
    private BaseAdapter mAdapter;
    private OnHolderListener mOnHolderListener;
    private View.OnKeyListener mOnKeyListener;
    private int mBackgroundResource;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        mListView = new ListView(inflater.getContext());
        if (mBackgroundResource != 0) {
            // A background set after this point is stored but no longer applied.
            mListView.setBackgroundResource(mBackgroundResource);
        }
        mListView.setOnItemClickListener(this);
        if (mOnKeyListener != null) {
            mListView.setOnKeyListener(mOnKeyListener);
        }
        return mListView;
    }

    @Override
    public View getInflatedView() {
        return mListView;
    }

    @Override
    public void addHeader(View header) {
        if (header != null) {
            mHeader = header;
            mListView.addHeaderView(header);
        }
    }

    /**
     * The adapter is set after the footer is added, as older lists need.
     */
    @Override
    public void addFooter(View footer) {
        if (footer != null) {
            mFooter = footer;
            mListView.addFooterView(footer);
        }
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(OnHolderListener onHolderListener) {
        mOnHolderListener = onHolderListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows: with one header, position 1 is row 0, and the footer's
        // position equals the adapter count, so header and footer clicks are dropped.
        int row = position - mListView.getHeaderViewsCount();
        if (mOnHolderListener != null && row >= 0 && row < mAdapter.getCount()) {
            mOnHolderListener.onItemClick(mAdapter.getItem(row), view, row);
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
        // Before getView there is no list yet; the listener is kept and set there.
        if (mListView != null) {
            mListView.setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        mBackgroundResource = resId;
    }
}
