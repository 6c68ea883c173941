package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer: the chart's description text,
 * which this plain renderer does not draw.
 */
public class Description extends ComponentBase {
}
