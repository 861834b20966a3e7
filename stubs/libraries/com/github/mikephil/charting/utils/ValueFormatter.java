// Stand-in for MPAndroidChart 2.x (served by no registry used here): ValueFormatter.
package com.github.mikephil.charting.utils;

/**
 * Turns a bar's value into the text drawn above it.
 */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
