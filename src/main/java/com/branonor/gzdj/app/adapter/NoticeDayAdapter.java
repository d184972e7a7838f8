/*
 * Shows notices grouped by day in a ListView. Each row holds a day's date, an unread dot and one
 * nested view per notice of that day. getView fills the recycled row and rebuilds its notice views
 * every time it runs. Clicking a notice marks it read, calls readOne on its day, hides the dot
 * once the day's unread count is zero, and opens WebViewActivity on the notice's detail URL. The
 * adapter's list is the same object given to ArrayAdapter, so updateList edits it in place to keep
 * the base row count in step.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Notice;
import com.branonor.gzdj.app.bean.NoticeDay;
import com.branonor.gzdj.app.ui.WebViewActivity;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeDayAdapter extends ArrayAdapter<NoticeDay> {

    private static final String TAG = "NoticeDayAdapter";
    private int resourceId;
    private List<NoticeDay> list = new ArrayList<NoticeDay>();
    private Context mContext;

    public NoticeDayAdapter(Context context, int textViewResourceId, List<NoticeDay> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        // Keeps the caller's list itself, the same object the base adapter holds, so both read the
        // same rows.
        list = objects;
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final NoticeDay dayItem = list.get(position);
        ViewHolder holder = null;

        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.notice_date);
            holder.isReadDot = (ImageView) convertView.findViewById(R.id.notice_not_read_dot);
            holder.noticeItemBox = (LinearLayout) convertView.findViewById(R.id.box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.date.setText(DateTimeUtils.adjustDate(list.get(position).getDate()));

        // The dot shows while the day has any unread notice; INVISIBLE hides it but keeps its
        // space in the layout.
        if((dayItem.getUnreadCount()) == 0){
            holder.isReadDot.setVisibility(View.INVISIBLE);
        }else{
            holder.isReadDot.setVisibility(View.VISIBLE);
        }

        // A recycled row still holds the notice views of the day it showed before, so they are
        // removed before this day's notices are added.
        holder.noticeItemBox.removeAllViews();
        for (final Notice notice : dayItem.getNoticeList()) {
            View itemView = View.inflate(mContext, R.layout.item_notice, null);

            TextView title = (TextView) itemView.findViewById(R.id.title);
            TextView time = (TextView) itemView.findViewById(R.id.time);

            title.setText(notice.getTitle());
            time.setText(DateTimeUtils.adjustTime(notice.getTime()));

            View topLine =  itemView.findViewById(R.id.line_top);
            View bottomLine = itemView.findViewById(R.id.line_bottom);

            // Compared by reference: the first notice hides its top line view and the last hides
            // its bottom one, so a day with a single notice shows neither.
            if(notice == dayItem.getNoticeList().get(0)){
                topLine.setVisibility(View.INVISIBLE);
            }


            if(notice == dayItem.getNoticeList().get(dayItem.getNoticeList().size() - 1)){
                bottomLine.setVisibility(View.INVISIBLE);
            }

            final ViewHolder finalHolder = holder;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the notice read, then calls readOne on the day and hides the dot
                    // directly, without redrawing the list, if the unread count is now zero.
                    notice.setRead(true);
                    dayItem.readOne();

                    if((dayItem.getUnreadCount()) == 0){
                        finalHolder.isReadDot.setVisibility(View.INVISIBLE);
                    }

                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("title", "公告详情");
                    intent.putExtra("url", notice.getDetailUrl());
                    mContext.startActivity(intent);
                }
            });
            holder.noticeItemBox.addView(itemView);
        }

        return convertView;
    }

    /**
     * Puts the given days in place of the shown ones, in the list the base adapter counts rows
     * from, then redraws.
     */
    public void updateList(List<NoticeDay> list) {
        // Skips the copy when given the adapter's own list, since clearing it first would also
        // empty the source and leave no rows.
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView date;
        ImageView isReadDot;
        LinearLayout noticeItemBox;
    }
}
