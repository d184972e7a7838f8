/*
 * Applies the standard title bar look in one call: white title text on the primary color, a back
 * arrow on the left, and back navigation bound to the given activity.
 */
package com.branonor.gzdj.app.util;

import android.app.Activity;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.widget.TitleBar;

/**
 * 标题栏工具类
 */
public class TitleBarHelper {

    public static void initTitleBar(Activity activity, TitleBar titleBar, String title){

        titleBar.setTitle(title);
        titleBar.setTitleColorWhite();
        titleBar.setBackgroundResource(R.color.colorPrimary);
        titleBar.setLeftImageResource(R.mipmap.back_arrow_img);
        titleBar.setLeftBack(activity);
    }
}
