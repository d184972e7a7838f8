/*
 * Shows replies in a RecyclerView, using one of two row layouts chosen by the type given at
 * construction. Row count and view type both follow from mData and isLoading. A null list gives no
 * rows and an empty list gives one placeholder row. Otherwise there is one row per reply, plus a
 * trailing loading row while isLoading is true. setData replaces the list, addData appends to it,
 * and setLoadingViewVisibility toggles the trailing row; each one notifies the view. In the
 * user-center layout, tapping a row opens PostDetailActivity with the reply's post id and the bbs
 * type.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.PostReply;
import com.branonor.gzdj.app.ui.PostDetailActivity;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter
        extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {

    /**
     * Values for the constructor's type argument; mType is compared against them to pick the reply
     * row layout and to decide whether the title is bound.
     */
    public static final int TYPE_IN_POST = 0;
    public static final int TYPE_IN_USER_CENTER = 1;
    /**
     * View-type codes from getItemViewType; reply rows instead get the default 0 from super.
     */
    public static final int VIEW_TYPE_EMPTY = 3;

    private static final int VIEW_TYPE_LOADING = 4;
    private LayoutInflater mInflater;
    private int mType;
    private List<PostReply> mData;
    private String mBBSType;
    private Context mContext;
    private boolean canOp;

    /**
     * Starts true, so the loading row shows until setLoadingViewVisibility is called.
     */
    private boolean isLoading = true;

    public ReplyAdapter(Context context, int type,String bbsType, boolean canOp) {
        mBBSType = bbsType;
        mType = type;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.canOp=canOp;
    }

    @Override
    public int getItemViewType(int position) {
        // This is checked before position, so an empty list maps its single row to the placeholder
        // whatever isLoading is.
        if (mData == null || mData.isEmpty()) {
            return VIEW_TYPE_EMPTY;
        }

        // With 10 replies and isLoading true there are 11 rows: position 10 is the loading row and
        // positions 0 to 9 are replies.
        return isLoading && position == mData.size() ?
                VIEW_TYPE_LOADING : super.getItemViewType(position);
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReplyViewHolder viewHolder;
        if (viewType == VIEW_TYPE_EMPTY) {
            View view = mInflater.inflate(R.layout.item_reply_empty, parent, false);
            viewHolder = new ReplyViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflater.inflate(R.layout.item_loading, parent, false);
            viewHolder = new ReplyViewHolder(view);
        } else if (mType == TYPE_IN_POST) {
            View view = mInflater.inflate(R.layout.item_reply, parent, false);
            viewHolder = new ReplyViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_reply_in_user_center, parent, false);
            viewHolder = new ReplyViewHolder(view);
            viewHolder.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(mContext,
                            PostDetailActivity.class);
                    // The holder passes getLayoutPosition, which indexes mData directly because
                    // reply rows come first.
                    intent.putExtra("post_id", mData.get(position).getPostId());
                    intent.putExtra("bbs_type", mBBSType);
                    mContext.startActivity(intent);
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, final int position) {
        // Placeholder and loading rows sit at or past the end of the list, or have no list behind
        // them, so they return here without binding any reply fields.
        if (mData == null || mData.size() <= position) {
            return;
        }

        // Only the user-center layout fills the thread title.
        if (mType == TYPE_IN_USER_CENTER) {
            holder.mTitle.setText(mData.get(position).getThreadTitle());
        }
        holder.mUserName.setText(mData.get(position).getUserName());
        holder.mContent.setText(mData.get(position).getReplyContent());
        holder.mDateTime.setText(DateTimeUtils.adjustAcceptableDateTime(mData.get(position).getReplyTime()));
        holder.mAvatar.setImageURI(mData.get(position).getHeadImg());
        // The delete icon is hidden when the adapter was built with canOp false.
        if(!canOp){
            holder.ivDel.setVisibility(View.GONE);
        }

        // Delete passes the post id, reply id and row position to the hosting PostDetailActivity,
        // so the context must be that activity when this runs.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PostDetailActivity)mContext).replyDel(mData.get(position).getPostId(),mData.get(position).getReplyId(),position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Examples: null gives 0 rows, an empty list gives 1, 5 replies while loading give 6, and
        // 5 replies when not loading give 5.
        return mData == null ? 0
                : mData.isEmpty() ? 1 : isLoading ? mData.size() + 1 : mData.size();
    }

    public void setData(List<PostReply> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * The first batch is adopted as the backing list itself; later batches are appended. With 10
     * existing replies, adding 5 reports an insert of 5 rows starting at 10. An empty list shows
     * the placeholder row instead, so adding to it redraws every row.
     */
    public void addData(List<PostReply> data) {
        if (mData == null) {
            mData = data;
            notifyDataSetChanged();
        } else if (mData.isEmpty()) {
            mData.addAll(data);
            notifyDataSetChanged();
        } else {
            mData.addAll(data);
            // new items start where the old list ended
            notifyItemRangeInserted(mData.size() - data.size(), data.size());
        }
    }

    public List<PostReply> getReplyData() {
        // A null list yields a new empty ArrayList that the adapter does not keep; otherwise the
        // adapter's own backing list is returned.
        return mData == null ? new ArrayList<PostReply>() : mData;
    }

    /**
     * When the requested state differs, the loading row one past the last reply is shown or
     * dropped.
     */
    public void setLoadingViewVisibility(boolean viewVisibility) {
        if (isLoading != viewVisibility) {
            isLoading = viewVisibility;
            notifyDataSetChanged();
        }
    }

    /**
     * Every view id is looked up whatever the layout; a layout without one of them gets null for
     * that field.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener mOnItemClickListener;
        TextView mTitle;
        TextView mUserName;
        TextView mContent;
        TextView mDateTime;
        SimpleDraweeView mAvatar;
        ImageView ivDel;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            mUserName = (TextView) itemView.findViewById(R.id.tv_name);
            mContent = (TextView) itemView.findViewById(R.id.tv_reply);
            mDateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            mTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivDel = (ImageView) itemView.findViewById(R.id.iv_delete_btn);
            // The whole row forwards taps to onClick, which passes them on only when a listener
            // was set.
            itemView.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }

    }
}
