/*
 * Lists learning resources through an ArrayAdapter; each row shows the resource name and a
 * finished or in-progress icon. Rows are reused through a ViewHolder stored in the view's tag.
 * Tapping a row either starts PlayVideoActivity with the resource's path, name and test URL plus
 * the adapter's doc id, or hands the resource to the hosting LearningResView to play in place.
 * setData and addData change mList, the same list passed to the superclass, and then notify.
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
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.ui.PlayVideoActivity;
import com.branonor.gzdj.app.view.LearningResView;

import java.util.ArrayList;
import java.util.List;

public class ResAdapter extends ArrayAdapter<Res> {

    private int resourceId;
    private String mDocId;
    private List<Res> mList;
    private Context mContext;

    /**
     * When true, a tap opens a new PlayVideoActivity; when false, the context must be a
     * LearningResView, because the tap casts it to one.
     */
    private boolean mOpenNewVideo;


    public ResAdapter(Context context, int textViewResourceId, ArrayList<Res> objects, String docId, boolean openNewVideo) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mContext = context;
        mDocId = docId;
        mList = objects;
        mOpenNewVideo = openNewVideo;
    }

    @Override
    public boolean isEmpty() {
        // Reads mList, so a null list counts as empty as well as an empty one.
        return mList==null||mList.isEmpty();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Res item = mList.get(position);
        View view;
        ViewHolder viewHolder;

        // A null convertView means a new row: inflate it and cache its lookups in the tag.
        // Otherwise the recycled row's holder is reused and only its contents are reset below.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.tv_video_title);
            viewHolder.state = (ImageView) view.findViewById(R.id.iv_video_state);
            viewHolder.view = (LinearLayout) view.findViewById(R.id.ll_res_view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.title.setText(item.getResName());
        //是否已完成
        if ("1".equals(item.getLearnFlag())) {
            // Only the exact string "1" reaches here; any other learnFlag, null included, gets the
            // in-progress icon.
            viewHolder.state.setImageResource(R.mipmap.res_finished);
        } else {
            viewHolder.state.setImageResource(R.mipmap.res_finishing);
        }

        //打开新的视频页面，或交给当前页面播放
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOpenNewVideo) {
                    Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                    intent.putExtra("video_url", item.getResPath());
                    intent.putExtra("video_name", item.getResName());
                    intent.putExtra("test_url", item.getTestUrl());
                    //需要传动，表明是播放视频
                    intent.putExtra("video_op",1);
                    intent.putExtra("doc_id", mDocId);
                    getContext().startActivity(intent);
                } else {
                    ((LearningResView)mContext).playRes(item);
                }
            }
        });

        return view;
    }

    public void setData(List<Res> list) {
        // The list is cleared and refilled in place rather than replaced, so the superclass keeps
        // seeing the same object; with 4 items, setData with 2 leaves 2.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<Res> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    final static class ViewHolder {
        TextView title;
        ImageView state;
        LinearLayout view;
    }
}
