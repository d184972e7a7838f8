/*
 * Shows pairings in a RecyclerView, each row pairing two sides' names, secretaries and member
 * counts. Rows come from setData, and before it is called the list is empty. Each holder forwards
 * a click on its row, with its layout position, to a listener set in onCreateViewHolder. That
 * listener opens PairingDetailActivity with the Pairing at that position.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Pairing;
import com.branonor.gzdj.app.ui.PairingDetailActivity;

import java.util.List;

public class PairingAdapter extends RecyclerView.Adapter<PairingAdapter.PairingViewHolder> {

    private LayoutInflater mInflater;
    private List<Pairing> mData;
    private Context mContext;

    public PairingAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public PairingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_pairing, parent, false);

        PairingViewHolder viewHolder = new PairingViewHolder(view);

        // The listener reads mData at click time, so it indexes whatever list the adapter holds
        // then, not the one held when the holder was created.
        viewHolder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, PairingDetailActivity.class);
                // Pairing is Serializable. The detail screen gets it under the "pairing" key.
                intent.putExtra("pairing", mData.get(position));
                mContext.startActivity(intent);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PairingViewHolder holder, int position) {
        // Jg fields fill the first column and Zb fields the second; counts get the suffix 人, so 12
        // shows as 12人.
        Pairing pairing = mData.get(position);
        holder.mName.setText(pairing.getJgName());
        holder.mName1.setText(pairing.getZbName());
        holder.mSecretary.setText(pairing.getJgSecretary());
        holder.mSecretary1.setText(pairing.getZbSecretary());
        holder.mCount.setText(pairing.getJgMemberCount()+"人");
        holder.mCount1.setText(pairing.getZbMemberCount()+"人");
    }

    @Override
    public int getItemCount() {
        // Zero before setData is called, or after it is given null, so the RecyclerView shows no
        // rows.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, and rebinds every row.
     */
    public void setData(List<Pairing> data) {
        mData = data;
        notifyDataSetChanged();
    }

    class PairingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener   {
        private TextView mName;
        private TextView mName1;
        private TextView mSecretary;
        private TextView mSecretary1;
        private TextView mCount;
        private TextView mCount1;
        /**
         * Set by the adapter in onCreateViewHolder; row clicks do nothing while it is null.
         */
        private OnItemClickListener mOnItemClickListener;

        public PairingViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mName1 = (TextView) itemView.findViewById(R.id.tv_name1);
            mSecretary = (TextView) itemView.findViewById(R.id.tv_secretary);
            mSecretary1 = (TextView) itemView.findViewById(R.id.tv_secretary1);
            mCount = (TextView) itemView.findViewById(R.id.tv_number);
            mCount1 = (TextView) itemView.findViewById(R.id.tv_number1);
            itemView.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getLayoutPosition gives the row's place as currently laid out, and the listener
                // uses it as the index into mData.
                mOnItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
