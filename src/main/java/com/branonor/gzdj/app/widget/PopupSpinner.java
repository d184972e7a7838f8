/*
 * A TextView that opens a ListPopupWindow anchored under itself when tapped, but only after
 * setAdapter has given it an adapter. Picks in the popup are passed on to the listener set with
 * setOnItemSelectedListener, and the popup is not closed here.
 */
package com.branonor.gzdj.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * 弹出式下拉框：一个 TextView，点击时在其下方弹出选项列表。点选由调用方处理（通常先 dismissPop，
 * 再 setText）。子类只确定所用的 Adapter 类型。
 */
public abstract class PopupSpinner<A extends ListAdapter> extends TextView {

    private ListPopupWindow mPopup;
    private A mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public PopupSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        // Modal, so the popup takes input focus while it is shown.
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a pick is ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the options are loaded there is nothing to pick.
                if (mAdapter != null) {
                    mPopup.show();
                }
            }
        });
    }

    public void setAdapter(A adapter) {
        // Setting null makes taps open nothing again.
        mAdapter = adapter;
        mPopup.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void dismissPop() {
        mPopup.dismiss();
    }
}
