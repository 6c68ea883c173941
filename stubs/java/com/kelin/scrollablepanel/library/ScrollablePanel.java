package com.kelin.scrollablepanel.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Stand-in for the ScrollablePanel library's table view: a vertical RecyclerView of rows inside a
 * horizontal scroller; each row holds the PanelAdapter's cells of that row side by side. (The
 * library keeps the header row and column in place while scrolling; here they scroll along.)
 */
public class ScrollablePanel extends HorizontalScrollView {
    private final RecyclerView rows;
    private PanelAdapter panelAdapter;

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new RecyclerView(context);
        rows.setLayoutManager(new LinearLayoutManager(context));
        addView(rows, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setPanelAdapter(PanelAdapter adapter) {
        panelAdapter = adapter;
        rows.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return panelAdapter.getRowCount();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new LinearLayout(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int row) {
                LinearLayout line = (LinearLayout) holder.itemView;
                line.removeAllViews();
                for (int column = 0; column < panelAdapter.getColumnCount(); column++) {
                    RecyclerView.ViewHolder cell = panelAdapter.onCreateViewHolder(line, 0);
                    panelAdapter.onBindViewHolder(cell, row, column);
                    line.addView(cell.itemView);
                }
            }
        });
    }

    public void notifyDataSetChanged() {
        rows.getAdapter().notifyDataSetChanged();
    }
}
