/*
 * Ties the popup spinner to ClassInfoAdapter, so setAdapter takes only that adapter type; all
 * behaviour comes from PopupSpinner.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.branonor.gzdj.app.adapter.ClassInfoAdapter;

/**
 * 志愿活动所属分类的弹出式下拉框。
 */
public class ClassSpinner extends PopupSpinner<ClassInfoAdapter> {

    public ClassSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
