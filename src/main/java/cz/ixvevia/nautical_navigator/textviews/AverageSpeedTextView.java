/*
 * Shows a running mean of GPS speeds above 0.5 m/s over the last 1000 such samples, converted with
 * the speedUnits factor and truncated to one decimal. Each fix from the base panel goes through
 * updateLocation, which also publishes the mean to Constants.YACHT_SPEED. Confirming a reset
 * replaces the sample list with an empty one.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.R;

import java.util.ArrayList;

public class AverageSpeedTextView extends BasicTextView
{
    /**
     * Speed samples in m/s, oldest first.
     */
    private ArrayList<Float> averageSpeed = new ArrayList<>();

    public AverageSpeedTextView(Context context)
    {
        super(context);
    }

    @SuppressWarnings("unused")
    public AverageSpeedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init()
    {
        labelTextView.setText(R.string.label_avg_speed);
        unitTextView.setText(Constants.speedUnits.getUnit());
    }

    @Override
    protected void updateLocation(Location l)
    {
        // The base constructor can call updateLocation with the last known fix before this field's
        // initializer has run, so the list may still be null here.
        if (averageSpeed == null)
        {
            Log.e(this.getClass().getSimpleName(), "error");
        }
        else
        {
            if (l.getSpeed() > 0.5f)
            { // for low speed do not compute average
                averageSpeed.add(l.getSpeed());
            }
            // At most one sample is added per call, so dropping the oldest keeps the list at 1000
            // samples or fewer.
            if (averageSpeed.size() > 1000)
            {
                averageSpeed.remove(averageSpeed.get(0));
            }
            float total = 0;
            for (Float val : averageSpeed)
            {
                total += val;
            }
            // compute average speed; with no sample yet it stays 0
            if (!averageSpeed.isEmpty())
                total = total / averageSpeed.size();
            Constants.YACHT_SPEED = Constants.speedUnits.getValue() * total;
            // one decimal, truncated
            int speed = (int) (Constants.YACHT_SPEED * 10);
            setValue(String.valueOf(speed / 10f));
        }
    }

    @Override
    protected void onShortClick()
    {
        resetValue();
    }

    @Override
    protected void resetValueDone()
    {
        averageSpeed = new ArrayList<>();
    }
}
