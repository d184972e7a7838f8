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
 * Text rows of a choice list shown in a ThemeDialog, one row per string, e.g. the forum picker of
 * the party member tab.
 */
public class ServiceDialogAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    public ServiceDialogAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is a single TextView, so a recycled row is that TextView itself.
        TextView textView;
        if (convertView == null) {
            textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_service_dialog, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(mList.get(position));
        return textView;
    }
}
