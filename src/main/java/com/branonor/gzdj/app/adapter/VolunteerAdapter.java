/*
 * Fills volunteer activity rows through a holder kept in each row's tag: Fresco image, title,
 * abstract, date range, address and applicant count. setData swaps the rows with one change
 * notice; addData appends a page. Every list passed in must be non-null, because new ArrayList and
 * addAll dereference it.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 志愿活动列表的 Adapter。它持有自己的列表副本：调用方另外保存各页数据，所以 setData 和 addData
 * 都只复制内容，不沿用调用方的列表对象。
 */
public class VolunteerAdapter extends ArrayAdapter<Volunteer> {

    private int resourceId;

    public VolunteerAdapter(Context context, int textViewResourceId, List<Volunteer> objects) {
        // Copying gives ArrayAdapter a list that clear and addAll can change.
        super(context, textViewResourceId, new ArrayList<>(objects));
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Volunteer item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.applyCount = (TextView) convertView.findViewById(R.id.apply_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.image.setImageURI(item.getActImg());
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getActAbstract());
        // Joins the two dates formatted by adjustVolDate with a hyphen, giving "begin-end".
        holder.time.setText(new StringBuilder(DateTimeUtils.adjustVolDate(item.getActBegin())).append("-")
                .append(DateTimeUtils.adjustVolDate(item.getActEnd())));
        holder.address.setText(item.getAddress());
        // The count is shown with the unit, e.g. 12 gives "12人参加".
        holder.applyCount.setText(item.getApplyCount() + "人参加");
        return convertView;
    }

    /**
     * Replaces the rows with a copy of the given list.
     */
    public void setData(List<Volunteer> list) {
        // Turning off auto-notify stops clear and addAll each refreshing the list; the single
        // notifyDataSetChanged after them turns it back on in ArrayAdapter.
        setNotifyOnChange(false);
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a copy of the given page after the rows shown.
     */
    public void addData(List<Volunteer> list) {
        // Auto-notify is on here unless setData is midway, so the appended page shows at once.
        addAll(list);
    }

    static final class ViewHolder {
        SimpleDraweeView image;
        TextView title, content, time, address, applyCount;
    }
}
