/*
 * Fills ListView rows with a party activity's title, image, address, people, date and type. Each
 * row's child views are cached in a ViewHolder kept in its tag. The list is shared with the
 * ArrayAdapter base, so setData and addData change it in place and then redraw, keeping the base
 * row count right.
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
import com.branonor.gzdj.app.bean.PartyActivities;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PartyActivities 列表中使用的Adapter
 */
public class PartyActivitiesAdapter extends ArrayAdapter<PartyActivities> {

    private int resourceId;
    private List<PartyActivities> mList = new ArrayList<>();
    private Context mContext;

    public PartyActivitiesAdapter(Context context, int textViewResourceId, List<PartyActivities> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        // The same list object the base adapter counts rows from; assigning a new list to this
        // field instead of mutating it would leave the two out of step.
        mList = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartyActivities item = mList.get(position);
        ViewHolder holder = null;
        // Child views are looked up once per inflated row; recycled rows take them from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.people = (TextView) convertView.findViewById(R.id.people);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getTitle());
        // The Fresco SimpleDraweeView loads the image from the item's image address string.
        holder.image.setImageURI(item.getActImg());
        holder.location.setText(item.getActAddr());
        holder.people.setText(item.getPeople());
        holder.time.setText(DateTimeUtils.adjustDate(item.getTime()));
        holder.type.setText(item.getType());
        return convertView;
    }

    public void setData(List<PartyActivities> list){
        // Replaces the rows by clearing and refilling, so the shared list keeps its identity.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<PartyActivities> list){
        // Appends after the existing rows, for example 10 rows plus 5 new gives 15.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView title, time, people, location, type;
        SimpleDraweeView image;
    }
}
