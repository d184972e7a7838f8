package com.branonor.gzdj.app.widget.ThemeDialog;

/**
 * Called from FloatDialog.onBackPressed just before the dialog is dismissed.
 */
public interface OnCancelListener {

    /**
     * Notifies when {@link android.app.Dialog} is cancelled hence assists with cancel events.
     *
     * @param dialog
     *              The current dialog
     */
    void onCancel(FloatDialog dialog);
}
