package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer: the data sets of a line chart.
 */
public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void addDataSet(ILineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public void addEntry(Entry e, int dataSetIndex) {
        dataSets.get(dataSetIndex).addEntry(e);
    }

    /**
     * Removes every data set, and with them their points.
     */
    public void clearValues() {
        dataSets.clear();
    }

    /**
     * Nothing is cached here, so there is nothing to recompute.
     */
    public void notifyDataChanged() {
    }

    /**
     * Points of all data sets together.
     */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
