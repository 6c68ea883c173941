/*
 * Draws each x-axis label as a vertical stack of lines. drawLabel splits the formatted label on
 * spaces and draws each piece one text height lower than the one before. A private helper maps an
 * x value to an HH:mm:ss time by spreading the span between startDate and endDate evenly over the
 * chart's entries.
 */
package com.norribex.meterboxprobes.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public  class CustomXAxisRenderer extends XAxisRenderer {


    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees){

        //this is just strings split with blankspaces
        String[] lines = formattedLabel.split(" ");
        // For example, "12:00 05/01" becomes two pieces, and the second is drawn at y plus the
        // text size.
        for (int i = 0; i < lines.length; i++) {
            float vOffset = i * mAxisLabelPaint.getTextSize();
            Utils.drawXAxisValue(c, lines[i], x, y+vOffset, mAxisLabelPaint, anchor, angleDegrees);
        }
    }
    private Date startDate;
    private Date endDate;
    private String getFormattedDate(float value,LineChart lineChart) {


        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        try {
            //            设置了起始时间和结束时间以及value>0
            if (startDate != null && endDate != null && value > 0) {
                // The span is divided by the entry count using long division, so the step per
                // entry is cut to whole milliseconds. With a 10000 ms span and 4 entries the step
                // is 2500, and value 2 gives start plus 5000 ms.
                long longV = (long) (value * ((endDate.getTime() - startDate.getTime()) / lineChart.getLineData().getEntryCount())) + startDate.getTime();
                Date date = new Date(longV);
                return format.format(date);
            } else if (value == 0 && startDate != null) {
                return format.format(startDate);
            }
        } catch (Exception exception) {
        }
        return "";
    }


}
