// Stand-in for MPAndroidChart 2.x (served by no registry used here): BarData.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels of a chart and the bar series drawn over them.
 */
public class BarData {
    private final List<String> mXVals;
    private final List<BarDataSet> mDataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }
}
