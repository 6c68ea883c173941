package com.norribex.meterboxprobes.listener;

import android.view.View;

/**
 * Tap on a row of a RecyclerView list: the row's adapter position and the row's view.
 */
public interface OnItemClickListener {
    void onItemClick(int position, View content);
}
