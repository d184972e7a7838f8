package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Record;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the live records of a party activity: who wrote it, their branch, when, and the text.
 * The adapter keeps its own copy of the rows, so the caller's list is never adopted.
 */
public class RecordAdapter extends ArrayAdapter<Record> {

    private int mResourceId;

    public RecordAdapter(Context context, int resource, List<Record> objects) {
        super(context, resource, objects == null ? new ArrayList<Record>() : new ArrayList<>(objects));
        mResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Record item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
            holder = new ViewHolder();
            holder.user = (TextView) convertView.findViewById(R.id.tv_record_user);
            holder.org = (TextView) convertView.findViewById(R.id.tv_record_org);
            holder.time = (TextView) convertView.findViewById(R.id.tv_record_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_record_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.user.setText(item.getUserName());
        holder.org.setText(item.getOrgName());
        holder.time.setText(DateTimeUtils.adjustAcceptableDateTime(item.getLiveTime()));
        holder.content.setText(item.getLiveContent());
        return convertView;
    }

    /**
     * Shows exactly the given records (none for null).
     */
    public void setData(List<Record> list) {
        clear();
        addData(list);
    }

    /**
     * Appends a further page after the rows already shown.
     */
    public void addData(List<Record> list) {
        if (list != null) {
            addAll(list);
        }
    }

    static final class ViewHolder {
        TextView user, org, time, content;
    }
}
