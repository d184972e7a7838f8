/*
 * FlowLayout of clickable tag views, one inflated per string from a configurable layout whose root
 * must be a TextView. mTips holds the strings in the same order as the views; setTips replaces
 * both and addTips appends. A click on any tag reports the view and its current text to the
 * OnTipsClickListener, and every tag gets the same tipsMargin on all four sides.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.branonor.gzdj.app.R;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class TipsLayout extends FlowLayout implements View.OnClickListener {

    private Context mContext;
    private List<String> mTips;
    private OnTipsClickListener mOnTipsClickListener;
    private int mTipsMargin;
    private int mTipsLayout;

    public TipsLayout(Context context) {
        this(context, null);
    }

    public TipsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mTips = new ArrayList<>();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipsLayout);
        mTipsMargin = (int) typedArray.getDimension(R.styleable.TipsLayout_tipsMargin, 0);
        // Falls back to item_tip when the tipsLayout attribute is absent.
        mTipsLayout = typedArray.getResourceId(R.styleable.TipsLayout_tipsLayout, R.layout.item_tip);
        typedArray.recycle();

    }

    public void addTips(List<String> tips) {
        for (String tip : tips) {
            addTip(tip);
        }
    }

    private void addTip(String tip) {
        mTips.add(tip);
        inflateTipsView(tip);
    }

    private void inflateTipsView(String tip) {
        TextView textView;
        try {
            // Inflated with no parent, so the root's own layout params are dropped; the explicit
            // WRAP_CONTENT params below replace them.
            textView = (TextView) View.inflate(mContext, mTipsLayout, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(mTipsMargin, mTipsMargin, mTipsMargin, mTipsMargin);
            textView.setLayoutParams(layoutParams);
            textView.setText(tip);
            textView.setOnClickListener(this);
            addView(textView);
        } catch (ClassCastException e) {
            throw new ClassCastException("must be a textView as root");
        }
    }

    public void setTips(List<String> tips) {
        // Views and strings are cleared together so the two stay in step before the new list is
        // added.
        removeAllViews();
        mTips.clear();
        addTips(tips);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView && mOnTipsClickListener != null) {
            // Reports the view's current text, not an entry from mTips.
            mOnTipsClickListener.onTipsClick(v, ((TextView) v).getText().toString());
        }
    }

    public List<String> getTips() {
        // Returns the list itself in insertion order; adding to it creates no view.
        return mTips;
    }

    public void setOnTipsClickListener(OnTipsClickListener onTipsClickListener) {
        mOnTipsClickListener = onTipsClickListener;
    }

    public interface OnTipsClickListener {
        public void onTipsClick(View v, String content);
    }

}
