package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checkable rows of party members for picking attendees. A tap on a row toggles that member. The
 * selection is kept by userCode, so members picked earlier stay picked across searches and
 * reloads, and the incoming selection marks rows whatever object they arrive as.
 */
public class SelectPersonAdapter extends BaseAdapter {

    private Context mContext;
    private List<User> mList = new ArrayList<>();
    private Map<String, User> mSelected = new LinkedHashMap<>();

    public SelectPersonAdapter(Context context, List<User> users, List<User> selected) {
        mContext = context;
        if (users != null) {
            mList.addAll(users);
        }
        if (selected != null) {
            for (User user : selected) {
                mSelected.put(user.getUserCode(), user);
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User item = mList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_person, parent, false);
            holder = new ViewHolder();
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.name = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder.org = (TextView) convertView.findViewById(R.id.tv_person_org);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getUserName());
        holder.org.setText(item.getOrgName());
        holder.check.setChecked(mSelected.containsKey(item.getUserCode()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected.containsKey(item.getUserCode())) {
                    mSelected.remove(item.getUserCode());
                } else {
                    mSelected.put(item.getUserCode(), item);
                }
                holder.check.setChecked(mSelected.containsKey(item.getUserCode()));
            }
        });
        return convertView;
    }

    /**
     * Shows exactly the given members (none for null); the selection is kept.
     */
    public void setData(List<User> list) {
        mList.clear();
        addData(list);
    }

    /**
     * Appends a further page after the rows already shown.
     */
    public void addData(List<User> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The members picked so far, in the order they were picked (the incoming ones first).
     */
    public ArrayList<User> getSelectedUser() {
        return new ArrayList<>(mSelected.values());
    }

    static final class ViewHolder {
        CheckBox check;
        TextView name, org;
    }
}
