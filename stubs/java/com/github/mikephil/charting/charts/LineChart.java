/*
 * Setters only store state and invalidate. onDraw makes three passes over the data sets: the
 * largest last x, the y range of each axis over points inside the window, then one path per set.
 * With range 10 and data up to x 25, moveViewTo(30) clamps the window start to 15.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer: a line chart
 * that keeps its LineData and draws each data set as a plain polyline in the set's colour, over
 * the visible x window (the last setVisibleXRangeMaximum wide, starting at the last moveViewTo x,
 * kept inside the data), with an optional border and the x axis labels from its formatter. It
 * takes no touches.
 */
public class LineChart extends View {
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean drawBorders;
    private float visibleXRange;
    private float lowX;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The argument is ignored, whereas MPAndroidChart enables or disables touch gestures here.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getLineData() {
        return data;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRange = maxXRange;
        invalidate();
    }

    /**
     * Moves the left edge of the visible window to xValue; y is scaled to the data anyway.
     */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        // yValue and axis are ignored, unlike MPAndroidChart, which also centres the view
        // vertically on yValue.
        lowX = xValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        float left = 8 * dp, top = 8 * dp, right = getWidth() - 8 * dp, bottom = getHeight() - 20 * dp;
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        if (drawBorders) {
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(dp);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null) {
            return;
        }
        float maxX = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                maxX = Math.max(maxX, set.getEntryForIndex(set.getEntryCount() - 1).getX());
            }
        }
        float range = visibleXRange > 0 ? visibleXRange : Math.max(maxX, 1);
        float from = Math.max(0, Math.min(lowX, maxX - range));
        // index 0: left axis, 1: right axis
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            int axis = axisOf(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getX() >= from && e.getX() <= from + range) {
                    min[axis] = Math.min(min[axis], e.getY());
                    max[axis] = Math.max(max[axis], e.getY());
                }
            }
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            int axis = axisOf(set);
            float span = max[axis] > min[axis] ? max[axis] - min[axis] : 1;
            Path path = new Path();
            boolean first = true;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getX() < from || e.getX() > from + range) {
                    continue;
                }
                float px = left + (e.getX() - from) / range * (right - left);
                float py = max[axis] > min[axis] ? bottom - (e.getY() - min[axis]) / span * (bottom - top) : (top + bottom) / 2;
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
        }
        ValueFormatter formatter = xAxis.getValueFormatter();
        if (xAxis.isEnabled() && formatter != null) {
            int n = Math.max(2, xAxis.getLabelCount());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(10 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int k = 0; k < n; k++) {
                canvas.drawText(formatter.getFormattedValue(from + range * k / (n - 1)),
                        left + (right - left) * k / (n - 1), bottom + 14 * dp, paint);
            }
        }
    }

    private int axisOf(ILineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT && axisRight.isEnabled() ? 1 : 0;
    }
}
