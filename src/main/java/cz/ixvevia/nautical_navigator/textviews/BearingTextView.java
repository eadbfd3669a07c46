/*
 * Shows the GPS course from each fix in whole degrees under the bearing label; the cast truncates,
 * so a bearing of 123.9 shows as 123.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.R;

public class BearingTextView extends BasicTextView
{
  public BearingTextView(Context context)
  {
    super(context);
  }

  @SuppressWarnings("unused")
  public BearingTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void init()
  {
    labelTextView.setText(R.string.label_bearing);
    unitTextView.setText(R.string.unit_deg);
  }

  @Override
  protected void updateLocation(Location l)
  {
    setValue(String.valueOf((int) l.getBearing()));
  }
}
