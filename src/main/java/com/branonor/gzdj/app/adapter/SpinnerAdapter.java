/*
 * Passes both the row layout and the TextView id inside it to ArrayAdapter, with no separate
 * dropdown resource, so both spinner states use that row.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉框的文字选项 Adapter：每个选项用同一个行布局，文字写在其中的 textViewResourceId 上，
 * 收起和展开时都是这一行。
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
