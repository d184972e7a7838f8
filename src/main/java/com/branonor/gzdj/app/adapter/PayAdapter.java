/*
 * Lists payments in a ListView with the month, year, amount and a selected or unselected mark for
 * each. The mark comes from each Payment's own isSelected flag. The list is shared with the
 * ArrayAdapter base, so callers change selection on the Payment objects and call
 * updateListIsSelect to redraw the marks.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Payment;

import java.util.ArrayList;
import java.util.List;

public class PayAdapter extends ArrayAdapter<Payment> {

    private int resourceId;
    private List<Payment> list = new ArrayList<Payment>();
    private Context mContext;

    public PayAdapter(Context context, int textViewResourceId, List<Payment> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        list = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Payment item = list.get(position);
        // Selection is stored on the Payment, so a recycled row shows the state of the item it is
        // now bound to.
        boolean isSelect = list.get(position).isSelected();

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();

            holder.money = (TextView) convertView.findViewById(R.id.pay_money);
            holder.year = (TextView) convertView.findViewById(R.id.year);
            holder.month = (TextView) convertView.findViewById(R.id.month);
            holder.select_state = (ImageView) convertView.findViewById(R.id.select_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The month id is split by position: the first two characters become the month and the
        // rest the year, so a six-character id splits into 2 and 4. An id shorter than two
        // characters throws StringIndexOutOfBoundsException.
        holder.month.setText(item.getMonthId().substring(0, 2));
        holder.year.setText(item.getMonthId().substring(2));
        holder.money.setText(String.valueOf(item.getMoney()));


        // Both branches set an icon, so a recycled row never keeps the previous item's mark.
        if(isSelect){
            holder.select_state.setImageResource(R.mipmap.select);
        }else{
            holder.select_state.setImageResource(R.mipmap.not_select);
        }

        return convertView;
    }

    /**
     * Only redraws; it reads no state of its own, so the selection flags must be set beforehand.
     */
    public void updateListIsSelect() {
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView year, month, type, money;
        ImageView select_state;
    }
}
