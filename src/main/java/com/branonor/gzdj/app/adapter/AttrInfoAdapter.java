/*
 * Maps AttrInfo entries onto TypeTextAdapter rows, showing getName and tagging each row with
 * getId; BaseInfoAdapter, ClassInfoAdapter and ProjectInfoAdapter reuse this mapping unchanged.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;

import com.branonor.gzdj.app.bean.AttrInfo;

import java.util.List;

/**
 * 志愿活动属性（基地、分类、项目）的选项 Adapter：显示名称，tag 为属性 id。
 */
public class AttrInfoAdapter extends TypeTextAdapter<AttrInfo> {

    public AttrInfoAdapter(Context context, List<AttrInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(AttrInfo item) {
        return item.getName();
    }

    @Override
    protected String getId(AttrInfo item) {
        return item.getId();
    }
}
