// Stand-in for MPAndroidChart 2.x BarData: x labels and the data sets to draw.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the x labels and keeps a list that starts with the one data set passed in.
 */
public class BarData {
    private final List<String> xVals;
    private final List<IBarDataSet> dataSets = new ArrayList<>();

    public BarData(List<String> xVals, IBarDataSet dataSet) {
        this.xVals = new ArrayList<>(xVals);
        dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public void clearValues() {
        dataSets.clear();
    }
}
