/*
 * Shows the distance log kept in Constants.yachtLog, converted with Constants.convertDistance. The
 * panel only reads the log and refreshes it on each fix; a confirmed reset sets the log to zero.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.R;

public class LogTextView extends BasicTextView
{
    public LogTextView(Context context)
    {
        super(context);
    }

    @SuppressWarnings("unused")
    public LogTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init()
    {
        labelTextView.setText(R.string.label_log);
        unitTextView.setText(Constants.distanceUnits.getUnit());
        // Written straight to the view so the stored log appears before any fix arrives; setValue
        // replaces it on the next fix.
        valueTextView.setText(Constants.convertDistance(Constants.yachtLog));
    }

    @Override
    protected void updateLocation(Location l)
    {
        setValue(Constants.convertDistance(Constants.yachtLog));
    }

    @Override
    protected void onShortClick()
    {
        resetValue();
    }

    @Override
    protected void resetValueDone()
    {
        Constants.yachtLog = 0f;
    }
}
