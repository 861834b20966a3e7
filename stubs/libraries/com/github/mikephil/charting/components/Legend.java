// Stand-in for MPAndroidChart 2.x (served by no registry used here): Legend, never drawn.
package com.github.mikephil.charting.components;

public class Legend {
    public void setEnabled(boolean enabled) {
    }
}
