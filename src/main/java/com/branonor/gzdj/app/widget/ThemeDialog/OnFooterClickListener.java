package com.branonor.gzdj.app.widget.ThemeDialog;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when the click event occurs
 * in the Header or footer of content holder.
 */
public interface OnFooterClickListener {

    /**
     * On click.
     * 
     * @param dialog
     *            the dialog
     * @param v
     *            the v
     */
    void onClick(FloatDialog dialog, View v);
}
