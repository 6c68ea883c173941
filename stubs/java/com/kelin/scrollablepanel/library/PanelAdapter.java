package com.kelin.scrollablepanel.library;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for the ScrollablePanel library's PanelAdapter: gives a ScrollablePanel its size and
 * the view of each cell (row 0 and column 0 are the headers).
 */
public abstract class PanelAdapter {
    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column);
}
