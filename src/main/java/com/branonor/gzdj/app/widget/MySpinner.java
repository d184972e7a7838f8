/*
 * Ties the popup spinner to ActTypeAdapter, so setAdapter takes only that adapter type; all
 * behaviour comes from PopupSpinner.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.branonor.gzdj.app.adapter.ActTypeAdapter;

/**
 * 党员活动类型的弹出式下拉框。
 */
public class MySpinner extends PopupSpinner<ActTypeAdapter> {

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
