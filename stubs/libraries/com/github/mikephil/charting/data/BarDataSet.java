// Stand-in for MPAndroidChart 2.x (served by no registry used here): BarDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/**
 * The bars of one series with their colour and the style of their value texts.
 */
public class BarDataSet {
    private final List<BarEntry> mYVals;
    private int mColor;
    private float mValueTextSize = 17f;
    private int mValueTextColor = 0xff000000;
    private Typeface mValueTypeface;
    private ValueFormatter mValueFormatter;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mYVals = yVals;
    }

    public List<BarEntry> getYVals() {
        return mYVals;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** The size is in dp. */
    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    public void setValueTypeface(Typeface typeface) {
        mValueTypeface = typeface;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setBarSpacePercent(float percent) {
    }
}
