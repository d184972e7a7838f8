/*
 * Feeds a ListView of news items: the first is drawn as a large image with a title, and every
 * later one as a thumbnail row with a title and view count. View holders kept in each row's tag
 * spare repeated view lookups when ListView hands back a recycled row. Tapping a row opens
 * WebViewActivity with the item's title, detail URL, thumbnail, short content and a shareable
 * flag. setData replaces and addData appends items in the list that is also handed to
 * ArrayAdapter.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.DynamicNews;
import com.branonor.gzdj.app.ui.WebViewActivity;

import java.util.List;

/**
 * DynamicNewsAdapter 新闻适配器
 */

public class DynamicNewsAdapter extends ArrayAdapter<DynamicNews> {
    private static final int TYPE_ONE = 0;
    private static final int TYPE_TWO = 1;
    /**
     * Two layouts are declared so ListView recycles rows per type, and a returned convertView
     * always carries the holder class its type expects.
     */
    private static final int ITEM_LAYOUT_TYPE_COUNT = 2;

    private Context mContext;
    private List<DynamicNews> mList;

    public DynamicNewsAdapter(Context context, int resource, List<DynamicNews> objects) {
        super(context, resource, objects);
        mContext = context;
        // The same list object is passed to the superclass, so changes made through setData and
        // addData also change ArrayAdapter's count.
        mList = objects;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_LAYOUT_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the large layout.
        if (position == 0) {
            return TYPE_ONE;
        } else {
            return TYPE_TWO;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final View view;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Both holders are made on every call; only the one for this row's type is filled, or
        // replaced by the one in the recycled row's tag.
        OneHolder oneHolder = new OneHolder();
        TwoHolder twoHolder = new TwoHolder();
        final DynamicNews news = mList.get(position);
        int layoutType = getItemViewType(position);
        if (layoutType == TYPE_ONE) {
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.dynamic_frame_layout, parent, false);
                oneHolder.bigImage = view.findViewById(R.id.image);
                oneHolder.bigTitle = view.findViewById(R.id.text);

                view.setTag(oneHolder);
            } else {
                view = convertView;
                oneHolder = (OneHolder) view.getTag();
            }
            oneHolder.bigImage.setImageURI(news.getThumbImg());
            oneHolder.bigTitle.setText(news.getTitle());
        } else if (TYPE_TWO == layoutType) {
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.item_dynamic, parent, false);
                twoHolder.text = view.findViewById(R.id.title);
                twoHolder.image = view.findViewById(R.id.image);
                twoHolder.viewNum = view.findViewById(R.id.view_num);
                view.setTag(twoHolder);
            } else {
                view = convertView;
                twoHolder = (TwoHolder) view.getTag();
            }
            twoHolder.text.setText(news.getTitle());
            twoHolder.image.setImageURI(news.getThumbImg());
            twoHolder.viewNum.setText(news.getViewNum());
        } else {
            view = convertView;
        }
        // The listener is set on every call, so a recycled row opens the item now at its position
        // rather than the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = news.getDetailUrl();
                Intent intent = new Intent(DynamicNewsAdapter.this.getContext(), WebViewActivity.class);
                intent.putExtra("title", news.getTitle());
                intent.putExtra("url", url);
                intent.putExtra("shareable", true);
                intent.putExtra("image", news.getThumbImg());
                intent.putExtra("content", news.getContentShort());
                DynamicNewsAdapter.this.getContext().startActivity(intent);
            }
        });
        return view;
    }

    public void setData(List<DynamicNews> list) {
        // Clears and then refills the shared list, so the ArrayAdapter sees the new items without
        // a new adapter.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<DynamicNews> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    static final class OneHolder {
        SimpleDraweeView bigImage;
        TextView bigTitle;
    }

    static final class TwoHolder {
        TextView text;
        SimpleDraweeView image;
        TextView viewNum;
    }
}
