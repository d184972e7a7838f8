/*
 * Adds nothing to AttrInfoAdapter: each row shows an AttrInfo name and carries its id as the tag.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;

import com.branonor.gzdj.app.bean.AttrInfo;

import java.util.List;

/**
 * 发布志愿活动时“所属分类”的选项 Adapter。
 */
public class ClassInfoAdapter extends AttrInfoAdapter {

    public ClassInfoAdapter(Context context, List<AttrInfo> list) {
        super(context, list);
    }
}
