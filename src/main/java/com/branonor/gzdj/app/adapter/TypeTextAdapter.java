/*
 * Supplies the rows of a popup picker: subclasses only say how an item maps to its displayed name
 * and its id. getView inflates item_type_text once per row, then on every bind writes the name
 * into type_text and stores the id as that view's tag. The list is held as given, not copied, and
 * must be non-null for getCount.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branonor.gzdj.app.R;

import java.util.List;

/**
 * 弹出式下拉框（widget.PopupSpinner）的选项 Adapter：每行一个 R.id.type_text，文字是选项名称，
 * tag 是选项 id，点选时调用方从这一行读出两者。
 */
public abstract class TypeTextAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list itself, so changes to it appear after notifyDataSetChanged.
     */
    private List<T> mList;

    public TypeTextAdapter(Context context, List<T> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * The text a row shows.
     */
    protected abstract String getName(T item);

    /**
     * The id a row carries as the tag of its type_text.
     */
    protected abstract String getId(T item);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in for the item id; the real id travels in the row's tag.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its text and tag are rewritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_type_text, parent, false);
        }
        T item = getItem(position);
        // No holder is kept, so type_text is looked up on every bind.
        TextView typeText = (TextView) convertView.findViewById(R.id.type_text);
        typeText.setText(getName(item));
        // The tag is rewritten on each bind, so a recycled row never carries the id of the item it
        // showed before.
        typeText.setTag(getId(item));
        return convertView;
    }
}
