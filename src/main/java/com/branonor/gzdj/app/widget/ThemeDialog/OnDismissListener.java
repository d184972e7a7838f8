package com.branonor.gzdj.app.widget.ThemeDialog;

/**
 * Listener for dismiss events
 */
public interface OnDismissListener {

    /**
     * Notifies when {@link android.app.Dialog} is dismissed hence assists with dismissing events.
     *
     * @param dialog
     *          The dialog
     */
    void onDismiss(FloatDialog dialog);
}
