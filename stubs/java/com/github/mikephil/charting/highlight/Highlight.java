package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer: a selected point. This plain
 * renderer takes no touches, so it never reports one.
 */
public class Highlight {
}
