package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer: a y axis. Each enabled axis
 * scales the data sets that depend on it between their own minimum and maximum; the sets of a
 * disabled right axis go on the left scale.
 */
public class YAxis extends AxisBase {
    public enum AxisDependency {LEFT, RIGHT}

    public enum YAxisLabelPosition {OUTSIDE_CHART}

    public void setSpaceTop(float percent) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }
}
