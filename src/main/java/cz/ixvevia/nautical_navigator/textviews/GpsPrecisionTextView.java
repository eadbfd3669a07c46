/*
 * Shows the accuracy reported with each GPS fix in whole meters, under the precision label.
 * Accuracy is a radius, so a smaller number means a more precise fix; the cast truncates, so 4.8
 * shows as 4.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.R;

public class GpsPrecisionTextView extends BasicTextView
{
    public GpsPrecisionTextView(Context context)
    {
        super(context);
    }

    @SuppressWarnings("unused")
    public GpsPrecisionTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init()
    {
        labelTextView.setText(R.string.label_precision);
        unitTextView.setText(R.string.unit_m);
    }

    @Override
    protected void updateLocation(Location l)
    {
        setValue(String.valueOf((int) l.getAccuracy()));
    }
}
