package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer: an axis. The plain renderer
 * uses the label count (and the x axis its value formatter); line and grid styling is accepted
 * and not drawn.
 */
public abstract class AxisBase extends ComponentBase {
    protected int labelCount = 6;

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setAxisLineWidth(float width) {
    }
}
