/*
 * Ties the popup spinner to BaseInfoAdapter, so setAdapter takes only that adapter type; all
 * behaviour comes from PopupSpinner.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.branonor.gzdj.app.adapter.BaseInfoAdapter;

/**
 * 志愿活动所属基地的弹出式下拉框。
 */
public class BaseSpinner extends PopupSpinner<BaseInfoAdapter> {

    public BaseSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
