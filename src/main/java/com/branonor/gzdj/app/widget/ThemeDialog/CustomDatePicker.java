package com.branonor.gzdj.app.widget.ThemeDialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

/**
 * A DatePicker that gives access to its day column, so a month-only picker can hide it.
 */
public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context) {
        super(context);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The day column of the spinner-mode picker, or null where the platform has none.
     */
    public View getDayPicker() {
        int id = Resources.getSystem().getIdentifier("day", "id", "android");
        return id == 0 ? null : findViewById(id);
    }
}
