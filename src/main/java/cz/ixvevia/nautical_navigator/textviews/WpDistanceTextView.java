package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

import java.util.ArrayList;

/**
 * TextView to display distance to next waypoint
 */
public class WpDistanceTextView extends BasicWayPointTextView {
    public WpDistanceTextView(Context context) {
        super(context);
    }

    public WpDistanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see BasicTextView#init()
     */
    @Override
    protected void init() {
        super.init();
        // A label given in the layout wins; the default applies only when empty. The unit is
        // always the chosen distance unit, as in LogTextView.
        if (label.isEmpty()) {
           labelTextView.setText( R.string.label_distance_to_waypoint);
        }
        unitTextView.setText(Constants.distanceUnits.getUnit());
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
        labelTextView.setText( getResources().getString(R.string.label_distance_to_waypoint) + " " +  eventWpName);
        updateValue();
    }

    /**
     * Update distance to waypoint
     */
    private void updateValue() {
        // An index of -1, or one beyond the current list, leaves the shown value unchanged.
        if (eventWpIndex != -1) {
            ArrayList<WayPointsManager.WayPointVirtual> wplist =  WayPointsManager.getInstance().getWayPoints();
            if (wplist.size() > eventWpIndex) {
                Location wpLocation;
                WayPointsManager.WayPointVirtual wp =  wplist.get(eventWpIndex);
                Location location = GpsTracker.getInstance().getLastLocation(); // current location

                // The empty provider name is fine because this Location only carries coordinates
                // for distanceTo.
                wpLocation = new Location("");  // waypoint position location
                wpLocation.setLatitude(wp.latLong.latitude);
                wpLocation.setLongitude(wp.latLong.longitude);

                // distanceTo returns metres as a float, which are truncated to whole metres before
                // conversion. For example, 1234.9 m becomes 1234.
                setValue(Constants.convertDistance((int)location.distanceTo(wpLocation)));
            }
        }
    }
}
