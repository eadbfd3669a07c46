package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

import java.util.ArrayList;

/**
 * TextView to display time to next waypoint
 */
public class WpTimeNextTextView extends BasicWayPointTextView {
    public WpTimeNextTextView(Context context) {
        super(context);
    }

    public WpTimeNextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see BasicTextView#init()
     */
    @Override
    protected void init() {
        super.init();
        if (label.isEmpty()) {
            labelTextView.setText( R.string.label_time_to_waypoint);
        }
        if (unit.isEmpty()) {
            unitTextView.setText("min");
        }
    }

    /**
     * @see BasicTextView#updateLocation(android.location.Location)
     */
    @Override
    protected void updateLocation(Location location) {
        updateValue();
    }

    /**
     * Waypoint focus changed
     */
    @Override
    protected void eventChange() {
        labelTextView.setText( getResources().getString(R.string.label_time_to_waypoint) + " " +  eventWpName);
        updateValue();
    }

    /**
     * Update time to waypoint
     */
    private void updateValue() {
        if (eventWpIndex != -1) {
            ArrayList<WayPointsManager.WayPointVirtual> wplist =  WayPointsManager.getInstance().getWayPoints();
            if (wplist.size() > eventWpIndex) {
                Location wpLocation;
                WayPointsManager.WayPointVirtual wp =  wplist.get(eventWpIndex);
                Location location = GpsTracker.getInstance().getLastLocation(); // current location

                wpLocation = new Location("");  // waypoint position location
                wpLocation.setLatitude(wp.latLong.latitude);
                wpLocation.setLongitude(wp.latLong.longitude);

                int dist = (int) location.distanceTo(wpLocation);
                int bearing = (int) location.bearingTo(wpLocation);

                int time = 0;
                float speed = Constants.YACHT_SPEED;
                // Integer.MAX_VALUE marks a waypoint without wind data; such a waypoint falls back
                // to the fixed YACHT_SPEED.
                if (wp.windDirection != Integer.MAX_VALUE) {
                    // true wind corrected bearing
                    wp.trueWind = Math.abs(wp.windDirection - wp.bearingsToNext);

                    if (wp.trueWind > 180) {
                        wp.trueWind = 360 - wp.trueWind;
                    }

                    // The speed depends on the angle between the current bearing and the wind
                    // direction.
                    speed =  MainActivity.activity.getLineDataInfoManager().getBestSpeed(bearing - wp.windDirection, wp.windSpeed);
                    // A speed of zero or less leaves time at 0 instead of dividing by zero. The
                    // curve's speed in knots is turned into m/s, so metres divided by it and then
                    // by 60 give minutes. For example, 2054 m at 6 kn (3.09 m/s) gives 11.
                    if (speed > 0) {
                        time =  (int) (dist / (speed / Constants.UNITS.KNOTS.getValue()) / 60);
                    }
                } else {
                    // YACHT_SPEED is in the chosen speed unit and is turned into m/s likewise.
                    if (Constants.YACHT_SPEED > 0) {
                        time =  (int) (dist / (Constants.YACHT_SPEED / Constants.speedUnits.getValue()) / 60);
                    }
                }

                // Times over 60 minutes show as h:mm with no unit, for example 125 gives "2:05".
                // Exactly 60 still shows "60" with min.
                if (time > 60) {
                    // hours:minutes, minutes padded to two digits
                    setValue(String.valueOf(time/60) + ":" + (time%60 < 10 ? "0" : "") + String.valueOf(time%60));
                    unitTextView.setText("");
                } else {
                    setValue(String.valueOf(time));
                    // The unit is set on every update, so this overrides a unit given in the
                    // layout.
                    unitTextView.setText("min");
                }
            }
        }
    }
}
