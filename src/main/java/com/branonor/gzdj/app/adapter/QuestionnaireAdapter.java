package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Question;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of questionnaires: title, issuing organisation and date. The adapter keeps its own copy of
 * the rows, so the caller's list is never adopted.
 */
public class QuestionnaireAdapter extends ArrayAdapter<Question> {

    private int mResourceId;

    public QuestionnaireAdapter(Context context, int resource, List<Question> objects) {
        super(context, resource, objects == null ? new ArrayList<Question>() : new ArrayList<>(objects));
        mResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Question item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_quest_title);
            holder.org = (TextView) convertView.findViewById(R.id.tv_quest_org);
            holder.time = (TextView) convertView.findViewById(R.id.tv_quest_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getQuestTitle());
        holder.org.setText(item.getOrgName());
        holder.time.setText(DateTimeUtils.adjustDate(item.getCreateTime()));
        return convertView;
    }

    /**
     * Shows exactly the given questionnaires (none for null).
     */
    public void setData(List<Question> list) {
        clear();
        addData(list);
    }

    /**
     * Appends a further page after the rows already shown.
     */
    public void addData(List<Question> list) {
        if (list != null) {
            addAll(list);
        }
    }

    static final class ViewHolder {
        TextView title, org, time;
    }
}
