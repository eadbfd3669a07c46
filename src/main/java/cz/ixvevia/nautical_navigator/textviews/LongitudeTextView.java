/*
 * Shows the longitude of each fix as text formatted by Constants.convertGradToDeg, with the unit
 * taken from Constants.angleUnits.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.R;

public class LongitudeTextView extends BasicTextView
{
  public LongitudeTextView(Context context)
  {
    super(context);
  }

  @SuppressWarnings("unused")
  public LongitudeTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void init()
  {
    labelTextView.setText(R.string.label_lon);
    valueTextView.setTextSize(25f);
    unitTextView.setText(Constants.angleUnits.getUnit());
  }

  @Override
  protected void updateLocation(Location l)
  {
    // The base class sets the size to 50 on each attach, which comes after init(), so the smaller
    // size is set again with every fix.
    valueTextView.setTextSize(25f);
    setValue(Constants.convertGradToDeg(l.getLongitude()));
  }
}
