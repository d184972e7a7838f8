/*
 * Fills course rows through a holder kept in each row's tag, setting the Fresco image, title,
 * category, credit and date on every bind. Optional fields become empty text instead of being
 * hidden, so a recycled row never keeps old text. setData clears and delegates to addData, which
 * appends a page and skips null; ArrayAdapter notifies the list on both.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of courses (online study, online exams, my courses): picture, title, category, credit and
 * date. The adapter keeps its own copy of the rows, so the caller's list is never adopted.
 */
public class StudyAdapter extends ArrayAdapter<Study> {

    private int mResourceId;

    public StudyAdapter(Context context, int resource, List<Study> objects) {
        // Copying into a new ArrayList lets clear and addAll change the adapter's rows; a null
        // argument starts with no rows.
        super(context, resource, objects == null ? new ArrayList<Study>() : new ArrayList<>(objects));
        mResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Study item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.credit = (TextView) convertView.findViewById(R.id.credit);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageURI(item.getDocImg());
        holder.title.setText(item.getTitle());
        // A null category gives empty text; "News" gives "分类：News".
        holder.type.setText(item.getCatName() == null ? "" : "分类：" + item.getCatName());
        // A null score gives empty text; docType "Exam" with score 5 gives "Exam：5分", and a null
        // docType gives just "5分".
        holder.credit.setText(item.getDocScore() == null ? ""
                : (item.getDocType() == null ? "" : item.getDocType() + "：") + item.getDocScore() + "分");
        holder.time.setText(DateTimeUtils.adjustDate(item.getTime()));
        return convertView;
    }

    /**
     * Shows exactly the given courses (none for null).
     */
    public void setData(List<Study> list) {
        // Clearing first means the list shows exactly the new page, and a null list leaves no
        // rows.
        clear();
        addData(list);
    }

    /**
     * Appends a further page after the rows already shown.
     */
    public void addData(List<Study> list) {
        // A null page is ignored, so a failed load leaves the shown rows as they are.
        if (list != null) {
            addAll(list);
        }
    }

    static final class ViewHolder {
        SimpleDraweeView image;
        TextView title, type, credit, time;
    }
}
