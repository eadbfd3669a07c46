/*
 * Stand-in for MPAndroidChart 2.x (not served to this build): the left y axis.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private float textSize = 10f;
    private boolean gridDashed = true;

    public void disableGridDashedLine() {
        this.gridDashed = false;
    }

    public boolean isGridDashedLineEnabled() {
        return gridDashed;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
