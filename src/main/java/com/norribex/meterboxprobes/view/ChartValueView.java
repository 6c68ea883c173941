/*
 * Shows one channel as a vertical tile with the name above the value and its unit. setContent
 * fills both lines and stores the unit, and updateValue later rewrites only the value line.
 * setChoose switches the tile between white text on blue and black text on grey.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;

/**
 * A tile of the chart tab: a channel's name over its latest value and unit. A chosen tile is
 * filled blue.
 */
public class ChartValueView extends LinearLayout {
    private final TextView nameView, valueView;
    private String unit;
    private boolean choose;

    public ChartValueView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 8 dp turned into pixels for the side padding, e.g. 16 px at density 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        nameView = new TextView(context);
        valueView = new TextView(context);
        addView(nameView);
        addView(valueView);
        // Starts unchosen, so the grey background and black text are set before the first draw.
        setChoose(false);
    }

    public void setContent(String name, String value, String unit) {
        nameView.setText(name);
        this.unit = unit;
        updateValue(value);
    }

    public void updateValue(String value) {
        // The unit must be stored first, through setContent or setUnit; a null unit is appended as
        // the text null. A later setUnit shows only from the next call here.
        valueView.setText(value + unit);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
        int textColor = ContextCompat.getColor(getContext(), choose ? R.color.white : R.color.black);
        setBackgroundColor(ContextCompat.getColor(getContext(), choose ? R.color.actionsheet_blue : R.color.tile_grey));
        nameView.setTextColor(textColor);
        valueView.setTextColor(textColor);
    }
}
