package com.branonor.gzdj.app.widget.ThemeDialog;

/**
 * Called on every back key release in the holder, even when the dialog is not cancelable, and
 * before any dismissal.
 */
public interface OnBackPressListener {

    /**
     * Notifies when the holder view is back pressed.
     *
     * @param dialog
     *			 The current dialog
     */
    void onBackPressed(FloatDialog dialog);
}
