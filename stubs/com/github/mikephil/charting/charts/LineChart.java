/*
 * Stand-in for MPAndroidChart 2.x (not served to this build): a line chart view that draws the
 * line data sets it is given (lines, straight or cubic, their colours and widths, circles, values)
 * over the x labels of its data, scaled to the values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws an optional grey grid background, six horizontal grid lines with rounded y labels, x
 * labels spaced so they do not overlap, and then each data set as a straight or cubic path with
 * circles and value texts. Values are scaled between the smallest and largest value, with zero
 * kept in view unless auto scaling is on, plus a tenth of the range above. Nothing but the
 * background appears until setData is called.
 */
public class LineChart extends View {
    private static final int Y_LINES = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "Description";
    private boolean autoScaleMinMax = false;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Touch, drag and scale flags are only stored, because this stub handles no touch events,
     * unlike MPAndroidChart, where the chart can be dragged and pinch-zoomed.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The x axis takes the labels of the data.
     */
    public void setData(LineData data) {
        // Null data throws here, unlike MPAndroidChart, which logs an error and returns.
        this.data = data;
        xAxis.setValues(data.getXVals());
    }

    public LineData getData() {
        return data;
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float labelSize = sp(xAxis.getTextSize());
        float left = sp(axisLeft.getTextSize()) * 2.5f;
        float right = getWidth() - labelSize;
        float top = labelSize * (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? 2 : 1);
        float bottom = getHeight() - labelSize * (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? 2 : 1);
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null) {
            return;
        }

        // value range of all sets; zero stays in view unless auto scaling is on
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (!autoScaleMinMax) {
            min = Math.min(min, 0);
        }
        float range = max - min;
        if (range == 0) {
            range = 1;
        }
        max += range * 0.1f;
        min -= autoScaleMinMax ? range * 0.1f : 0;
        range = max - min;

        List<String> labels = xAxis.getValues();
        int columns = Math.max(labels.size(), 1);
        float step = columns > 1 ? (right - left) / (columns - 1) : 0;

        // grid and y labels
        paint.setTextSize(sp(axisLeft.getTextSize()));
        paint.setStrokeWidth(1);
        paint.setPathEffect(axisLeft.isGridDashedLineEnabled() ? new DashPathEffect(new float[]{10, 10}, 0) : null);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= Y_LINES; i++) {
            float value = min + range * i / Y_LINES;
            float y = bottom - (bottom - top) * i / Y_LINES;
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(String.valueOf(Math.round(value)), left - 4, y, paint);
        }
        paint.setPathEffect(null);

        // x labels
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + labelSize * 1.2f : top - labelSize * 0.4f;
        // labels that would overlap are skipped, every n-th one is drawn
        int every = step > 0 ? (int) Math.ceil(paint.measureText("0000") / step) : 1;
        for (int i = 0; i < labels.size(); i += every) {
            canvas.drawText(labels.get(i), left + i * step, labelY, paint);
        }

        // Data set labels are never drawn, because this stub has no legend, unlike MPAndroidChart,
        // which shows one by default.
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            float[] xs = new float[entries.size()];
            float[] ys = new float[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                xs[i] = left + entries.get(i).getXIndex() * step;
                ys[i] = bottom - (entries.get(i).getVal() - min) / range * (bottom - top);
            }

            Path path = new Path();
            for (int i = 0; i < xs.length; i++) {
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else if (set.isDrawCubicEnabled()) {
                    // control points follow the direction from the point before to the point after
                    float intensity = set.getCubicIntensity();
                    int before = Math.max(i - 2, 0);
                    int after = Math.min(i + 1, xs.length - 1);
                    path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * intensity, ys[i - 1] + (ys[i] - ys[before]) * intensity,
                            xs[i] - (xs[after] - xs[i - 1]) * intensity, ys[i] - (ys[after] - ys[i - 1]) * intensity,
                            xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(sp(set.getValueTextSize()));
            for (int i = 0; i < xs.length; i++) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], set.getCircleRadius(), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() / 2, paint);
                }
                if (set.getValueTextSize() > 0) {
                    paint.setColor(set.getColor());
                    canvas.drawText(String.valueOf(entries.get(i).getVal()), xs[i], ys[i] - set.getCircleRadius() - 4, paint);
                }
            }
        }

        if (description != null && description.length() > 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(labelSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom - 4, paint);
        }
    }
}
