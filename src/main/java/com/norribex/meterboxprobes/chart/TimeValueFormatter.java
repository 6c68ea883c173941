/*
 * Formats chart x values as HH:mm:ss times. The start is the moment the formatter was created and
 * the end is the current time at each call, so the entries are spread evenly over the time elapsed
 * so far.
 */
package com.norribex.meterboxprobes.chart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public  class TimeValueFormatter extends ValueFormatter {

    /**
     * Holds the creation time, which is the time shown for value 0.
     */
    private Date startDate=new Date();
    private Date endDate;
    private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss");
    private LineChart lineChart;

    public  TimeValueFormatter(LineChart lineChart){
        this.lineChart=lineChart;
    }


    @Override
    public String getFormattedValue(float value) {
        return getFormattedDate(value);

    }
    private String getFormattedDate(float value) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        // The end is reset on every call, so the same value maps to a later time as the chart
        // ages.
        endDate = new Date();
        try {
            if (startDate != null && endDate != null && value > 0) {
                // For example, after 60000 ms with 6 entries each step is 10000 ms, so value 3
                // shows the start time plus 30 seconds.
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
