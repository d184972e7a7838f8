package com.branonor.gzdj.app.widget.ThemeDialog;

import android.view.View;

/**
 * Fires only when an adapter was supplied and the holder implements HolderAdapter. The position is
 * the one reported by the holder.
 */
public interface OnItemClickListener {

    /**
     * On item click.
     * 
     * @param dialog
     *            the dialog
     * @param item
     *            the item
     * @param view
     *            the view
     * @param position
     *            the position
     */
    void onItemClick(FloatDialog dialog, Object item, View view, int position);
}
