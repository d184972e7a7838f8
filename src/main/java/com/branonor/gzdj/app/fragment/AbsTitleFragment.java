/*
 * Base fragment that requires each subclass to supply its display title.
 */
package com.branonor.gzdj.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment 抽象类，用于获取 Fragment 标题
 */

public abstract class AbsTitleFragment extends Fragment {

    public abstract String getTitle();

}
