/*
 * Builds list rows in code with no layout file. Each row is a plain TextView; the array entry is
 * the item and the position doubles as the row id.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a drawer list: one text row per entry of the array.
 */
public class LeftViewAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;

    public LeftViewAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view having come from this adapter, so it is always a
        // TextView.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 14 dp of padding converted to pixels: at density 2.0 this gives 28 px on every side.
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(17);
            row.setTextColor(0xff212121);
        }
        // The text is set outside the null check so that a recycled row shows its new entry rather
        // than the old one.
        row.setText(items[position]);
        return row;
    }
}
