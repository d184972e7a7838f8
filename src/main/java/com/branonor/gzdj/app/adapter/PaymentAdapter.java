/*
 * Lists payments in a ListView with a month, year and amount per row. The adapter shares its list
 * with the ArrayAdapter base. setData swaps the contents in place so the base count stays in step,
 * then redraws.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends ArrayAdapter<Payment> {

    private int resourceId;
    private List<Payment> list = new ArrayList<Payment>();
    private Context mContext;

    public PaymentAdapter(Context context, int textViewResourceId, List<Payment> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        list = objects;
        mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Payment item = list.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.money = (TextView) convertView.findViewById(R.id.pay_money);
            holder.year = (TextView) convertView.findViewById(R.id.year);
            holder.month = (TextView) convertView.findViewById(R.id.month);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first two characters of the month id are the month and the rest the year, so a
        // six-character id splits into 2 and 4. An id under two characters throws.
        holder.month.setText(item.getMonthId().substring(0, 2));
        holder.year.setText(item.getMonthId().substring(2));
        holder.money.setText(String.valueOf(item.getMoney()));



        return convertView;
    }

    public void setData(List<Payment> list){
        // Edits the shared list rather than replacing the field, so the base adapter sees the new
        // rows.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView year, month, money;
    }
}
