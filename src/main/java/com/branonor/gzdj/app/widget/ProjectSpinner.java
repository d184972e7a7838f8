/*
 * Ties the popup spinner to ProjectInfoAdapter, so setAdapter takes only that adapter type; all
 * behaviour comes from PopupSpinner.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.branonor.gzdj.app.adapter.ProjectInfoAdapter;

/**
 * 志愿活动所属项目的弹出式下拉框。
 */
public class ProjectSpinner extends PopupSpinner<ProjectInfoAdapter> {

    public ProjectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
