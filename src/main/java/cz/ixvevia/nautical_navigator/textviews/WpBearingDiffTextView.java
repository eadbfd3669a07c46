/*
 * Shows the signed angle between the current GPS course and the bearing to the waypoint chosen in
 * the shared waypoint dialog, recomputed on each fix and on each pick. The background turns red or
 * green once the difference reaches 5 degrees, and grey below that. Optional vibration alerts are
 * spaced more than Constants.DELAY_BETWEEN_COURSE_DIFF seconds apart.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

import java.util.ArrayList;

public class WpBearingDiffTextView extends BasicWayPointTextView
{
    /**
     * Seconds since the epoch of the last vibration. It is set in init() during the base
     * constructor, and that value stays because the field has no initializer to overwrite it.
     */
    long vibrateTime;

    public WpBearingDiffTextView(Context context)
    {
        super(context);
    }

    public WpBearingDiffTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init()
    {
        super.init();

        // A label and unit restored from preferences are kept, including a label that already
        // carries a waypoint name.
        if (label.isEmpty())
            labelTextView.setText(R.string.label_bearing_diff_waypoint);
        if (unit.isEmpty())
            unitTextView.setText(R.string.unit_deg);

        // Starting the timer at construction suppresses vibration for the first delay period.
        vibrateTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void updateLocation(Location l)
    {
        updateValue();
    }

    @Override
    protected void eventChange()
    {
        labelTextView.setText(getResources().getString(R.string.label_bearing_diff_waypoint) + " " + eventWpName);
        updateValue();
    }

    private void updateValue()
    {
        if (eventWpIndex != -1)
        {
            ArrayList<WayPointsManager.WayPointVirtual> wplist = WayPointsManager.getInstance().getWayPoints();
            if (wplist.size() > eventWpIndex)
            {
                WayPointsManager.WayPointVirtual wp = wplist.get(eventWpIndex);
                Location l = GpsTracker.getInstance().getLastLocation();
                Location l1 = new Location("");
                l1.setLatitude(wp.latLong.latitude);
                l1.setLongitude(wp.latLong.longitude);
                // bearingTo gives -180 to 180 degrees; adding 360 maps the result to 0 to 360, the
                // same range as getBearing.
                int bearing1 = (int) l.bearingTo(l1);
                if (bearing1 < 0)
                    bearing1 += 360;
                int bearing0 = (int) l.getBearing();
                int maxBearing = Math.max(bearing0, bearing1);
                int minBearing = Math.min(bearing0, bearing1);
                int firstDir = maxBearing - minBearing;
                int secondDir = (minBearing + 360) - maxBearing;
                // The smaller of the two arcs: course 350 and target 10 give arcs of 340 and 20,
                // so diff is 20.
                int diff = Math.min(firstDir, secondDir);
                int anticlock = bearing1 + diff;
                if (anticlock >= 360)
                    anticlock -= 360;
                // If turning the target bearing clockwise by diff lands on the course, the course
                // lies clockwise of the target and diff becomes negative. Course 30 and target 10
                // give 10 + 20 = 30, so -20; course 350 and target 10 give 30, not 350, so +20.
                if (anticlock == bearing0)
                    diff *= -1;
                Vibrator vib = (Vibrator) MainActivity.activity.getSystemService(Context.VIBRATOR_SERVICE);
                View v = findViewById(R.id.include_panel_layout_all);
                if (Math.abs(diff) >= 5)
                {
                    if (diff < 0)
                    { // cerveny
                        v.setBackgroundColor(Color.RED);
                        // Pattern: no wait, 1 s on, 0.5 s off, 1 s on, 0.5 s off; the repeat index
                        // of -1 plays it once.
                        long[] pattern = {0, 1000, 500, 1000, 500};
                        // Vibration needs the elapsed time to exceed the delay and the setting to
                        // be on; within updateValue the timer restarts only when the device
                        // actually vibrates.
                        if (((System.currentTimeMillis() / 1000) - vibrateTime) > Constants.DELAY_BETWEEN_COURSE_DIFF)
                        { // vibrate maximalne jednou za minutu, i kdyz je usovislost pod/nad smerem prilis rychla
                            if (Constants.VIBRATE_COURSE_DIFF)
                            {
                                vibrateTime = System.currentTimeMillis() / 1000;
                                vib.vibrate(pattern, -1);
                            }
                        }
                    }
                    else
                    { // zeleny
                        v.setBackgroundColor(Color.GREEN);
                        if (((System.currentTimeMillis() / 1000) - vibrateTime) > Constants.DELAY_BETWEEN_COURSE_DIFF)
                        { // vibrate maximalne jednou za minutu, i kdyz je usovislost pod/nad smerem prilis rychla
                            if (Constants.VIBRATE_COURSE_DIFF)
                            {
                                vibrateTime = System.currentTimeMillis() / 1000;
                                vib.vibrate(1000);
                            }
                        }
                    }
                }
                else
                { // je tam mensi hodnota nez 5 stupnu, nastavim barvu
                    v.setBackgroundColor(Color.parseColor("#e0e0e0"));
                }
                setValue(String.valueOf(diff));
            }
        }
    }
}
