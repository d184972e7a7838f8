/*
 * Gives party activity types to the shared TypeTextAdapter row: each row shows getTypeName and
 * carries getTypeId as its tag, which the picker reads back as the chosen id.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;

import com.branonor.gzdj.app.bean.PartyActType;

import java.util.List;

/**
 * 党员活动类型的选项 Adapter：显示类型名称，tag 为类型 id。
 */
public class ActTypeAdapter extends TypeTextAdapter<PartyActType> {

    public ActTypeAdapter(Context context, List<PartyActType> list) {
        super(context, list);
    }

    @Override
    protected String getName(PartyActType item) {
        return item.getTypeName();
    }

    @Override
    protected String getId(PartyActType item) {
        return item.getTypeId();
    }
}
