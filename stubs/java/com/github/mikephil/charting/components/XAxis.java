package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer: the x axis; its labels are drawn
 * under the plot (always at the bottom here) through its value formatter.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition {BOTTOM}

    private ValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
