/*
 * Stand-in for MPAndroidChart 2.x (not served to this build): the x axis, its labels and where
 * they stand.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private float textSize = 10f;
    private List<String> values = new ArrayList<String>();

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }
}
