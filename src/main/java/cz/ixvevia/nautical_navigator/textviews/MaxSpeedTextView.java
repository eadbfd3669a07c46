/*
 * Shows the top speed kept in Constants.maxSpeed, scaled by the speed unit factor, truncated to a
 * whole number and refreshed on each fix. A confirmed reset sets that maximum to zero.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.R;

public class MaxSpeedTextView extends BasicTextView
{
    public MaxSpeedTextView(Context context)
    {
        super(context);
    }

    @SuppressWarnings("unused")
    public MaxSpeedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init()
    {
        labelTextView.setText(R.string.label_speed_max);
        unitTextView.setText(Constants.speedUnits.getUnit());
        // Example: a stored maximum of 5.6 with a factor of 1.94 gives 10.864, shown as 10.
        valueTextView.setText(String.valueOf((int) (Constants.maxSpeed * Constants.speedUnits.getValue())));
    }

    @Override
    protected void updateLocation(Location l)
    {
        setValue(String.valueOf((int) (Constants.maxSpeed * Constants.speedUnits.getValue())));
    }

    @Override
    protected void onShortClick()
    {
        resetValue();
    }

    @Override
    protected void resetValueDone()
    {
        Constants.maxSpeed = 0f;
    }
}
