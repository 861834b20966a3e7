// Stand-in for MPAndroidChart 2.x (served by no registry used here): XAxis.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * The style of the x labels, which are always drawn below the bars.
 */
public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private boolean mDrawLabels = true;
    private float mTextSize = 10f;
    private int mTextColor = 0xff000000;
    private Typeface mTypeface;

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    /** The size is in dp. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }
}
