package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer: turns an axis value into its
 * label text.
 */
public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
