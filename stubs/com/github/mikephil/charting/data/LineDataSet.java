/*
 * Stand-in for MPAndroidChart 2.x (not served to this build): the values of one line and how it is
 * drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stores one line's entries and drawing settings for LineChart to read.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private boolean drawCubic = false;
    private float cubicIntensity = 0.2f;
    private float valueTextSize = 17f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    /**
     * Stored as given, whereas MPAndroidChart clamps it to 0.2 to 10 and converts it from dp.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public void setDrawCubic(boolean enabled) {
        this.drawCubic = enabled;
    }

    /**
     * Kept as given, unlike MPAndroidChart, which clamps the intensity to 0.05 to 1.
     */
    public void setCubicIntensity(float intensity) {
        this.cubicIntensity = intensity;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    @Override
    public List<Entry> getYVals() {
        return yVals;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    @Override
    public boolean isDrawCubicEnabled() {
        return drawCubic;
    }

    @Override
    public float getCubicIntensity() {
        return cubicIntensity;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }
}
