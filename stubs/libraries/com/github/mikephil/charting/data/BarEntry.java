// Stand-in for MPAndroidChart 2.x (served by no registry used here): BarEntry.
package com.github.mikephil.charting.data;

/**
 * One bar: its value and the index of its x label.
 */
public class BarEntry {
    private final float mVal;
    private final int mXIndex;

    public BarEntry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
