package com.branonor.gzdj.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerView 的通用 ViewHolder：按 id 查找并缓存行内的 View，子类在 setData 中把一条数据填入这一行。
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(T data);

    /**
     * Looks the view up once and keeps it, since a holder's row keeps its views while recycled.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    protected void setTextView(int id, CharSequence text) {
        TextView textView = findView(id);
        textView.setText(text);
    }

    protected void setVisibility(int id, int visibility) {
        findView(id).setVisibility(visibility);
    }
}
