/*
 * Feeds a RecyclerView of form fields, each row showing a field name and an EditText holding that
 * field's value. Every holder owns one TextWatcher, attached once when the holder is made. Binding
 * points the watcher at the row's list index, and each edit is written back into that
 * DocumentTemp, so getDocumentTemps returns the list with the user's input.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.DocumentTemp;

import java.util.List;

public class HandInAdapter extends RecyclerView.Adapter<HandInAdapter.HandInViewHolder> {

    private List<DocumentTemp> mDocumentTemps;
    private Context mContext;

    public HandInAdapter(Context context, List<DocumentTemp> documentTemps) {
        mDocumentTemps = documentTemps;
        mContext = context;
    }

    @Override
    public HandInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_hand_in, parent, false);
        // A fresh watcher per holder, so no two rows write through the same position.
        return new HandInViewHolder(view, new MyCustomEditTextListener());
    }

    @Override
    public void onBindViewHolder(HandInViewHolder holder, int position) {

        // The position is set before setText because setText fires onTextChanged; in the other
        // order the new row's text would be stored into the item this holder showed before.
        holder.mTextListener.mPosition = holder.getAdapterPosition();
        holder.mEditText.setText(mDocumentTemps.get(holder.getAdapterPosition()).getValue());
        holder.mTitle.setText(mDocumentTemps.get(position).getFieldName());
    }

    @Override
    public int getItemCount() {
        return mDocumentTemps.size();
    }

    public List<DocumentTemp> getDocumentTemps() {
        return mDocumentTemps;
    }

    class HandInViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        EditText mEditText;
        MyCustomEditTextListener mTextListener;

        public HandInViewHolder(View itemView, MyCustomEditTextListener listener) {
            super(itemView);
            mTextListener = listener;
            mTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mEditText = (EditText) itemView.findViewById(R.id.et);
            mEditText.addTextChangedListener(mTextListener);
        }
    }

    // writes the edited text back into the item at the bound position
    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * Index into mDocumentTemps, replaced on each bind of the owning holder.
         */
        private int mPosition;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Each change stores the whole current text, replacing the previous value.
            mDocumentTemps.get(mPosition).setValue(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
