/*
 * Shows the bearing in whole degrees from the last GPS fix to the focused waypoint, the one at
 * eventWpIndex in the shared waypoint list. The value is recomputed on every location update and
 * on every waypoint focus change. init fills in a default label and the degree unit only where the
 * layout gave none.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

import java.util.ArrayList;

/**
 * TextView to display bearing to next waypoint
 */
public class WpBearingTextView extends BasicWayPointTextView {
    public WpBearingTextView(Context context) {
        super(context);
    }

    public WpBearingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see BasicTextView#init()
     */
    @Override
    protected void init() {
        super.init();
        // A label given in the layout wins, and the default applies only when it is empty.
        if (label.isEmpty()) {
           labelTextView.setText( R.string.label_bearing_waypoint);
        }
        if (unit.isEmpty()) {
           unitTextView.setText(R.string.unit_deg);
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
        // Unlike init, this always replaces the label, appending the focused waypoint's name.
        labelTextView.setText( getResources().getString(R.string.label_bearing_waypoint) + " " +  eventWpName);
        updateValue();
    }

    /**
     * Update bearing to waypoint
     */
    private void updateValue() {
        // An index of -1 means no waypoint has focus. An index past the end of the list also skips
        // the update, so the last value shown stays.
        if (eventWpIndex != -1) {
            ArrayList<WayPointsManager.WayPointVirtual> wplist =  WayPointsManager.getInstance().getWayPoints();
            if (wplist.size() > eventWpIndex) {
                Location wpLocation;
                WayPointsManager.WayPointVirtual wp =  wplist.get(eventWpIndex);
                Location location = GpsTracker.getInstance().getLastLocation(); // current location

                // The waypoint's coordinates are copied into a Location so that Location.bearingTo
                // can be used.
                wpLocation = new Location("");  // waypoint position location
                wpLocation.setLatitude(wp.latLong.latitude);
                wpLocation.setLongitude(wp.latLong.longitude);

                // bearingTo returns degrees east of true north, from -180 to 180, and the cast
                // truncates toward zero. For example, -45.7 becomes -45, and adding 360 gives 315.
                int bea = (int)location.bearingTo(wpLocation);
                if (bea < 0)    {
                    // correct negative values
                    bea =  bea + 360;
                }
                setValue(String.valueOf(bea));
            }
        }
    }
}
