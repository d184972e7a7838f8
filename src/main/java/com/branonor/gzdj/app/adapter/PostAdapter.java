/*
 * Shows forum posts in a RecyclerView in one of three layouts, normal, search results or user
 * center, chosen by the type given at construction. One footer row sits past the last post. It is
 * a loading row or a load-more row depending on isLoading, and it is present until
 * setFinished(true). setData and addData supply the posts. Row clicks open PostDetailActivity, the
 * hot, good and delete buttons call back into the BBSView with the post id and position, and
 * footer clicks go to the listener passed in.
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
import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.ui.PostDetailActivity;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.view.BBSView;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

    /**
     * Values of mType; they pick the row layout and which fields onBindViewHolder fills.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_IN_SEARCH = 1;
    public static final int TYPE_IN_USER_CENTER = 2;
    /**
     * Footer view types; they must differ from 0, which getItemViewType returns for every post
     * row.
     */
    private static final int VIEW_TYPE_LOADING = 3;
    private static final int VIEW_TYPE_LOAD_MORE = 4;
    private LayoutInflater mInflater;
    private List<Post> mPosts;
    private Context mContext;
    private int mType;
    private OnItemClickListener mOnLoadMoreViewClickListener;
    /**
     * Chooses which footer type a footer row gets; changed through setLoading.
     */
    private boolean isLoading = false;
    /**
     * When true, the footer row is left out of the count; changed through setFinished.
     */
    private boolean isFinished = false;
    private BBSView mView;
    private String mBBSType;
    /**
     * When false, the hot, good and delete buttons are hidden on each bound post row; the value is
     * also passed to the detail screen.
     */
    private boolean canOp;

    public PostAdapter(Context context, BBSView view, int type, String bbsType, boolean canOp,
                       OnItemClickListener onLoadMoreViewClickListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mView = view;
        mBBSType = bbsType;
        mType = type;
        this.canOp = canOp;
        mOnLoadMoreViewClickListener = onLoadMoreViewClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the post count is the footer, and with no list yet every
        // position is, though the count is then zero. Post rows use the base type 0.
        return mPosts == null || position >= mPosts.size() ?
                (isLoading ? VIEW_TYPE_LOADING : VIEW_TYPE_LOAD_MORE) : super.getItemViewType(position);
    }

    int tmpFire = 0;
    int tmpGood = 0;

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostViewHolder viewHolder = null;
        // The loading footer gets no click listener, so taps on it are ignored.
        if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflater.inflate(R.layout.item_loading, parent, false);
            viewHolder = new PostViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = mInflater.inflate(R.layout.item_load_more, parent, false);
            viewHolder = new PostViewHolder(view);
            // The load-more footer reports clicks to the listener given in the constructor, with
            // the footer's position, which equals the post count.
            viewHolder.setOnItemClickListener(mOnLoadMoreViewClickListener);
        } else {
            View view;
            // The row layout depends on mType, not on viewType, since every post row has the same
            // view type.
            switch (mType) {
                case TYPE_NORMAL:
                case TYPE_IN_SEARCH:
                    view = mInflater.inflate(R.layout.item_post, parent, false);
                    viewHolder = new PostViewHolder(view);
                    viewHolder.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(mContext, PostDetailActivity.class);
                            // Extras sent to the detail screen: the post id, the board type,
                            // whether operations are allowed, and the row position.
                            intent.putExtra("post_id", mPosts.get(position).getPostId());
                            intent.putExtra("bbs_type", mBBSType);
                            intent.putExtra("bbs_op", canOp);
                            intent.putExtra("bbs_position", position);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case TYPE_IN_USER_CENTER:
                    view = mInflater.inflate(R.layout.item_post_in_user_center, parent, false);
                    viewHolder = new PostViewHolder(view);
                    viewHolder.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(mContext, PostDetailActivity.class);
                            intent.putExtra("post_id", mPosts.get(position).getPostId());
                            intent.putExtra("bbs_type", mBBSType);
                            intent.putExtra("bbs_op", canOp);
                            intent.putExtra("bbs_position", position);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // With 10 posts and more to load, this returns 11 and position 10 is the footer; once
        // finished, it returns 10. A null list gives 0 and no footer.
        return mPosts == null ? 0 : (!isFinished ? mPosts.size() + 1 : mPosts.size());
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {
        // Footer rows are skipped, since they have no post to show.
        if (mPosts != null && position < mPosts.size()) {
            holder.mTitle.setText(mPosts.get(position).getTitle());
            if (mType == TYPE_NORMAL || mType == TYPE_IN_SEARCH) {
                // A flag equal to 1 shows the badge and the selected button icon; any other value
                // hides the badge and shows the normal icon.
                if (mPosts.get(position).getIsGood() == 1) {
                    holder.mPerfect.setVisibility(View.VISIBLE);
                    holder.ivBestBtn.setImageResource(R.mipmap.best_selected);
                } else {
                    holder.mPerfect.setVisibility(View.GONE);
                    holder.ivBestBtn.setImageResource(R.mipmap.best_normal);
                }
                if (mPosts.get(position).getIsHot() == 1) {
                    holder.mFire.setVisibility(View.VISIBLE);
                    holder.ivFireBtn.setImageResource(R.mipmap.fire_selected);
                } else {
                    holder.mFire.setVisibility(View.GONE);
                    holder.ivFireBtn.setImageResource(R.mipmap.fire_normal);
                }
                holder.mName.setText(mPosts.get(position).getUserName());
                holder.mAvatar.setImageURI(mPosts.get(position).getHeadImg());
                holder.mVisitCount.setText(String.valueOf(mPosts.get(position).getViewCount()));
                holder.mReplyCount.setText(String.valueOf(mPosts.get(position).getReplyCount()));
                holder.mDateTime.setText(DateTimeUtils.adjustDate(mPosts.get(position).getCreateTime()));
                // Search results show the board name, and the date is made invisible but keeps its
                // space.
                if (mType == TYPE_IN_SEARCH) {
                    holder.mBoard.setVisibility(View.VISIBLE);
                    holder.mBoard.setText(mPosts.get(position).getBoardName());
                    holder.mDateTime.setVisibility(View.INVISIBLE);
                }
            } else if (mType == TYPE_IN_USER_CENTER) {
                // User-center rows format the date with adjustAcceptableDateTime and set no
                // author, avatar or reply count.
                holder.mDateTime.setText(DateTimeUtils.adjustAcceptableDateTime(mPosts.get(position).getCreateTime()));
                holder.mVisitCount.setText(String.valueOf(mPosts.get(position).getViewCount()));
                holder.mBoard.setText(mPosts.get(position).getBoardName());
            }

            // Only hides the buttons; the click listeners below are still attached.
            if (!canOp) {
                holder.ivFireBtn.setVisibility(View.GONE);
                holder.ivBestBtn.setVisibility(View.GONE);
                holder.ivDelBtn.setVisibility(View.GONE);
            }

            // Each handler passes the post id and the bound position, and the BBSView carries out
            // the action.
            holder.ivFireBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.setPostHot(mPosts.get(position).getPostId(), position);
                }
            });

            holder.ivBestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.setPostGood(mPosts.get(position).getPostId(), position);
                }
            });

            holder.ivDelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.delPost(mPosts.get(position).getPostId(), position);
                }
            });
        }
    }

    public void setData(List<Post> data) {
        // Keeps the caller's list by reference, so a later addData appends to that same list.
        mPosts = data;
        notifyDataSetChanged();
    }

    public void addData(List<Post> data) {
        if (mPosts != null) {
            // new items start where the old list ended
            int start = mPosts.size();
            mPosts.addAll(data);
            // For example, 20 posts plus 10 new notifies positions 20 to 29, and the footer moves
            // from 20 to 30.
            notifyItemRangeInserted(start, data.size());
        } else {
            // With no list yet, the given one is adopted and all rows are rebound.
            mPosts = data;
            notifyDataSetChanged();
        }
    }

    public List<Post> getPosts() {
        // Returns the live list, so edits to it change the adapter's data without any notify; a
        // null list yields a fresh empty list that the adapter does not keep.
        return mPosts == null ? new ArrayList<Post>() : mPosts;
    }

    public void setLoading(boolean loading) {
        // Only records the flag and notifies nothing; getItemViewType reads it when the footer row
        // is next bound or laid out.
        isLoading = loading;
    }

    public void setFinished(boolean finished) {
        // Acts only on a real change. The footer index is the post count, so with 10 posts,
        // finishing removes the item at 10 and reopening inserts it there.
        if (isFinished != finished) {
            if (finished)
                notifyItemRemoved(mPosts != null ? mPosts.size() : 0);
            else
                notifyItemInserted(mPosts != null ? mPosts.size() : 0);
            isFinished = finished;
        }
    }

    class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mBoard;
        private TextView mDateTime;
        private ImageView mPerfect;
        private ImageView mFire;
        private SimpleDraweeView mAvatar;
        private TextView mTitle;
        private TextView mVisitCount;
        private TextView mReplyCount;
        private TextView mName;
        private ImageView ivFireBtn, ivBestBtn, ivDelBtn;
        private OnItemClickListener mOnItemClickListener;

        public PostViewHolder(View itemView) {
            super(itemView);
            // The whole row forwards clicks; views absent from the inflated layout are left null
            // by findViewById.
            itemView.setOnClickListener(this);
            mBoard = (TextView) itemView.findViewById(R.id.tv_board);
            mDateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            mPerfect = (ImageView) itemView.findViewById(R.id.iv_perfect);
            mFire = (ImageView) itemView.findViewById(R.id.iv_fire);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            mTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mVisitCount = (TextView) itemView.findViewById(R.id.tv_visited);
            mReplyCount = (TextView) itemView.findViewById(R.id.tv_reply);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            ivFireBtn = (ImageView) itemView.findViewById(R.id.iv_fire_btn);
            ivBestBtn = (ImageView) itemView.findViewById(R.id.iv_best_btn);
            ivDelBtn = (ImageView) itemView.findViewById(R.id.iv_delete_btn);
        }

        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Loading footers, and any row without a listener, ignore clicks.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
