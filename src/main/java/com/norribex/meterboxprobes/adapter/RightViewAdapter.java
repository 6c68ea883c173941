package com.norribex.meterboxprobes.adapter;

import android.content.Context;

/**
 * Rows of the right (menu) drawer; they look like the left drawer's.
 */
public class RightViewAdapter extends LeftViewAdapter {

    public RightViewAdapter(Context context, String[] items) {
        super(context, items);
    }
}
