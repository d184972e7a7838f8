/*
 * Binds Document items into list rows through a holder kept in the row's tag, then wires each
 * row's tap to open DocumentDetailActivity. getView inflates the given layout only when no
 * recycled row is offered and caches the four TextViews. It rebinds every field on each call, so a
 * recycled row never keeps the deadline or receipt mark of the document it showed before.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Document;
import com.branonor.gzdj.app.ui.DocumentDetailActivity;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.List;

/**
 * Document rows of the document list: title, publish date, deadline and a mark when a receipt is
 * asked for. A tap opens the document's detail screen, with the receipt action when ackFlag is 1.
 */
public class DocumentAdapter extends ArrayAdapter<Document> {

    private int mResource;
    private LayoutInflater mInflater;

    /**
     * The resource is kept because getView inflates it itself instead of using ArrayAdapter's
     * default row.
     */
    public DocumentAdapter(Context context, int resource, List<Document> documents) {
        super(context, resource, documents);
        mResource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A null convertView means a new row; otherwise the holder stored in its tag saves four
        // findViewById lookups.
        if (view == null) {
            view = mInflater.inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.mTitle = (TextView) view.findViewById(R.id.tv_title);
            holder.mDate = (TextView) view.findViewById(R.id.tv_date);
            holder.mDeadline = (TextView) view.findViewById(R.id.tv_deadline);
            holder.mAck = (TextView) view.findViewById(R.id.tv_ack);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Document document = getItem(position);
        holder.mTitle.setText(document.getTitle());
        holder.mDate.setText(DateTimeUtils.adjustDate(document.getCreateTime()));
        // The else branch must hide the deadline, because a recycled row may still show an earlier
        // document's date.
        if (document.getDeadLine() != null) {
            holder.mDeadline.setText("截止 " + DateTimeUtils.adjustDate(document.getDeadLine()));
            holder.mDeadline.setVisibility(View.VISIBLE);
        } else {
            holder.mDeadline.setVisibility(View.GONE);
        }
        // Only ackFlag 1 shows the receipt mark; any other value, such as 0 or 2, hides it.
        holder.mAck.setVisibility(document.getAckFlag() == 1 ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind so a recycled row opens the document now at this
        // position, captured as final.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DocumentDetailActivity.class);
                intent.putExtra("doc_id", document.getDocId());
                // The detail screen gets a boolean, true only when ackFlag is 1, matching the
                // visible receipt mark.
                intent.putExtra("report", document.getAckFlag() == 1);
                getContext().startActivity(intent);
            }
        });
        return view;
    }

    private static class ViewHolder {
        TextView mTitle;
        TextView mDate;
        TextView mDeadline;
        TextView mAck;
    }
}
