/*
 * Renders each Problem's title and three choice texts into a recycled row, then restores the
 * answer remembered for that position. getView detaches the RadioGroup listener, applies the
 * stored check or clears it, and attaches a new listener that records later picks under the row's
 * position. A recycled row therefore shows only the answer of the row it now displays.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Problem;

import java.util.List;

/**
 * Rows of exam problems: the question and its three choices, one of which can be picked. The
 * choice is kept per row position, so recycled rows show their own answer.
 */
public class ProblemAdapter extends ArrayAdapter<Problem> {

    private int mResourceId;
    /**
     * Maps row position to the id of the checked RadioButton; a position with no entry has no
     * answer.
     */
    private SparseIntArray mChecked = new SparseIntArray();

    public ProblemAdapter(Context context, int resource, List<Problem> objects) {
        super(context, resource, objects);
        mResourceId = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Problem item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_problem_title);
            holder.group = (RadioGroup) convertView.findViewById(R.id.rg_selections);
            holder.one = (RadioButton) convertView.findViewById(R.id.rb_selection_one);
            holder.two = (RadioButton) convertView.findViewById(R.id.rb_selection_two);
            holder.three = (RadioButton) convertView.findViewById(R.id.rb_selection_three);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getTitle());
        holder.one.setText(item.getSelection_one());
        holder.two.setText(item.getSelection_two());
        holder.three.setText(item.getSelection_three());

        // The listener is dropped while the row is rebound, so restoring this row's answer is not
        // recorded as a new pick.
        holder.group.setOnCheckedChangeListener(null);
        // With no entry the default View.NO_ID comes back; for example, a row never answered gets
        // NO_ID and is cleared.
        int checkedId = mChecked.get(position, View.NO_ID);
        if (checkedId == View.NO_ID) {
            // Clearing is needed because a recycled row may still show the check of another
            // position.
            holder.group.clearCheck();
        } else {
            holder.group.check(checkedId);
        }
        // The new listener captures this call's position, so a pick on the row is stored under the
        // problem it now shows.
        holder.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mChecked.put(position, checkedId);
            }
        });
        return convertView;
    }

    static final class ViewHolder {
        TextView title;
        RadioGroup group;
        RadioButton one, two, three;
    }
}
