/*
 * Callback for a row click, with the clicked view and its position.
 */
package com.branonor.gzdj.app.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
