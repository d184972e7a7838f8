package com.branonor.gzdj.app.widget.ThemeDialog;

import android.widget.BaseAdapter;

import com.orhanobut.dialogplus.OnHolderListener;

/**
 * Responsible for holding the content view.
 * 
 */
public interface HolderAdapter extends Holder {

    /**
     * Holder should be able to set the adapter of the content holder
     * 
     * @param adapter
     *            the adapter for the content view
     */
    void setAdapter(BaseAdapter adapter);

    /**
     * Holder should be able to set the click listener of the content holder
     * 
     * @param onHolderListener
     *            click listener of the content holder.
     */
    void setOnItemClickListener(OnHolderListener onHolderListener);

}
