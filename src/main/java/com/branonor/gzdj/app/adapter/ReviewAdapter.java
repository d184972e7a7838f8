/*
 * Fills review rows through a holder kept in each row's tag, setting title, course, text, a
 * combined author line and the date on every bind. setData empties the adapter and delegates to
 * addData, which appends a page and skips null. ArrayAdapter notifies the list on clear and
 * addAll, so both methods refresh the view without a further call.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of study reviews: title, course, text, author with branch, and date. The adapter keeps its
 * own copy of the rows, so the caller's list is never adopted.
 */
public class ReviewAdapter extends ArrayAdapter<LearnReview> {

    private int mResourceId;

    public ReviewAdapter(Context context, int resource, List<LearnReview> objects) {
        // Copying into a new ArrayList lets clear and addAll change the adapter's rows; a null
        // argument starts with no rows.
        super(context, resource, objects == null ? new ArrayList<LearnReview>() : new ArrayList<>(objects));
        mResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LearnReview item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_review_title);
            holder.doc = (TextView) convertView.findViewById(R.id.tv_review_doc);
            holder.content = (TextView) convertView.findViewById(R.id.tv_review_content);
            holder.user = (TextView) convertView.findViewById(R.id.tv_review_user);
            holder.time = (TextView) convertView.findViewById(R.id.tv_review_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getReviewTitle());
        holder.doc.setText(item.getDocTitle());
        holder.content.setText(item.getReviewContent());
        // Builds the author line from the parts that exist: "Li" with "Branch 1" gives "Li  Branch
        // 1"; only the branch gives "  Branch 1"; neither gives an empty line.
        StringBuilder user = new StringBuilder();
        if (item.getUserName() != null) {
            user.append(item.getUserName());
        }
        if (item.getOrgName() != null) {
            user.append("  ").append(item.getOrgName());
        }
        holder.user.setText(user);
        holder.time.setText(DateTimeUtils.adjustDate(item.getReviewTime()));
        return convertView;
    }

    /**
     * Shows exactly the given reviews (none for null).
     */
    public void setData(List<LearnReview> list) {
        // Clearing first means the list shows exactly the new page, and a null list leaves no
        // rows.
        clear();
        addData(list);
    }

    /**
     * Appends a further page after the rows already shown.
     */
    public void addData(List<LearnReview> list) {
        // A null page is ignored, so a failed load leaves the shown rows as they are.
        if (list != null) {
            addAll(list);
        }
    }

    static final class ViewHolder {
        TextView title, doc, content, user, time;
    }
}
