/*
 * Shows the speed of each fix: Location.getSpeed in m/s multiplied by the speedUnits factor and
 * truncated to an integer, so 2.9 m/s with a factor of 1.0 shows 2.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.R;

public class SpeedTextView extends BasicTextView
{
  public SpeedTextView(Context context)
  {
    super(context);
  }

  @SuppressWarnings("unused")
  public SpeedTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void init()
  {
    labelTextView.setText(R.string.label_speed);
    unitTextView.setText(Constants.speedUnits.getUnit());
  }

  @Override
  protected void updateLocation(Location l)
  {
    setValue(String.valueOf((int) (l.getSpeed() * Constants.speedUnits.getValue())));
  }
}
