// Stand-in for MPAndroidChart 2.x (served by no registry used here): YAxis, never drawn.
package com.github.mikephil.charting.components;

public class YAxis {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public void setLabelCount(int count) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
