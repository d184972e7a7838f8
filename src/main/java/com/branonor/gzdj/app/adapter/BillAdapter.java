/*
 * Feeds a RecyclerView of bills. It adds one trailing loading row while isLoading is set and shows
 * a single empty row when the list is empty. Each bill row shows the order time, the amount and a
 * paid or failed mark. Failed bills get pay-again and cancel buttons that report the clicked bill
 * to the OnRePayListener, and every bill lists its payment records below. Callers set the first
 * page with setData, append more with addData and show or hide the footer with
 * setLoadingViewVisibility.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Bill;
import com.branonor.gzdj.app.util.DateTimeUtils;

import java.util.List;
import java.util.Locale;

public class BillAdapter extends RecyclerView.Adapter<BaseViewHolder<Bill>> {

    /**
     * May be null; the pay buttons then do nothing.
     */
    private OnRePayListener mOnRePayListener;

    public interface OnRePayListener {
        void payAgain(Bill bill);

        void cancelPay(Bill bill);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Bill> mData;
    //是否显示正在加载
    private boolean isLoading = true;
    /**
     * Row types for the empty placeholder and the loading footer; bill rows use the superclass
     * default type, 0.
     */
    public static final int VIEW_TYPE_EMPTY = 1;
    public static final int VIEW_TYPE_LOADING = 2;


    public BillAdapter(Context context, OnRePayListener l) {
        mOnRePayListener = l;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // With no bills every position is the empty type: a null list yields no rows at all, since
        // getItemCount returns 0, and an empty list yields the one empty row.
        if (mData == null || mData.isEmpty()) {
            return VIEW_TYPE_EMPTY;
        }
        // The footer sits at the position just past the last bill. Example: 5 bills while loading
        // give 6 rows, and position 5 is the loading row.
        if (isLoading && position == mData.size()) {
            return VIEW_TYPE_LOADING;
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder<Bill> onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        View view;
        if (viewType == VIEW_TYPE_EMPTY) {
            view = mInflater.inflate(R.layout.item_reply_empty, parent, false);
            // All three types share BillViewHolder and differ only in layout; binding fills only
            // bill rows.
            vh = new BillViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = mInflater.inflate(R.layout.item_loading, parent, false);
            vh = new BillViewHolder(view);
        } else {
            view = mInflater.inflate(R.layout.item_bill, parent, false);
            vh = new BillViewHolder(view);
        }
        return (BaseViewHolder<Bill>) vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<Bill> holder, int position) {
        // Skips the loading row (position equal to the size) and the empty row (position 0 of an
        // empty list), leaving their layouts as inflated.
        if (position < mData.size()) {
            holder.setData(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        if (mData.isEmpty()) {
            return 1;
        }
        return isLoading ? mData.size() + 1 : mData.size();
    }

    public void setData(List<Bill> data) {
        // Keeps the caller's list itself; addData later appends into that same list.
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(List<Bill> data) {
        if (mData == null)
            setData(data);
        else if (mData.isEmpty()) {
            // The empty row gives way to the bills.
            mData.addAll(data);
            notifyDataSetChanged();
        } else {
            mData.addAll(data);
            // The insert range is computed after addAll. Example: 10 bills plus 5 new ones give a
            // range starting at 15 - 5 = 10 with 5 items.
            notifyItemRangeInserted(mData.size() - data.size(), data.size());
        }
    }

    public void setLoadingViewVisibility(boolean viewVisibility) {
        // Refreshes only when the flag actually changes, since the row count depends on it.
        if (isLoading != viewVisibility) {
            isLoading = viewVisibility;
            notifyDataSetChanged();
        }
    }

    class BillViewHolder extends BaseViewHolder<Bill> {

        public BillViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(Bill data) {
            if (data == null) return;
            setTextView(R.id.tv_date_time, DateTimeUtils.adjustDateTime(data.getOrderTime()));
            // The amount is formatted to two decimals in the device locale.
            setTextView(R.id.tv_money, String.format(Locale.getDefault(), "%.2f", data.getAmount()));
            // Both branches set all three status views because a recycled holder may have shown
            // the other state.
            if (data.isPaySuccess()) {
                setVisibility(R.id.iv_pay_success, View.VISIBLE);
                setVisibility(R.id.iv_pay_fail, View.GONE);
                setVisibility(R.id.layout_buttons_fail, View.GONE);
            } else {
                setVisibility(R.id.iv_pay_fail, View.VISIBLE);
                setVisibility(R.id.iv_pay_success, View.GONE);
                setVisibility(R.id.layout_buttons_fail, View.VISIBLE);
                View view = findView(R.id.bt_pay_again);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnRePayListener != null) {
                            // The bill is looked up by the row's layout position at click time,
                            // not captured at bind.
                            mOnRePayListener.payAgain(mData.get(getLayoutPosition()));
                        }
                    }
                });
                view = findView(R.id.bt_pay_cancel);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnRePayListener != null) {
                            mOnRePayListener.cancelPay(mData.get(getLayoutPosition()));
                        }
                    }
                });
            }
            LinearLayout layout = itemView.findViewById(R.id.layout_payment);
            // Clears records left by an earlier bind of this recycled row before adding this
            // bill's records.
            layout.removeAllViews();
            // One inflated row per record, showing its month id and its amount to two decimals.
            for (Bill.Record record : data.getRecords()) {
                View view = mInflater.inflate(R.layout.item_payment_in_bill, layout, false);
                TextView date = view.findViewById(R.id.tv_date);
                TextView money = view.findViewById(R.id.tv_money);
                date.setText(record.getMonthId());
                money.setText(String.format(Locale.getDefault(), "%.2f", record.getAmount()));
                layout.addView(view);
            }
        }
    }
}
