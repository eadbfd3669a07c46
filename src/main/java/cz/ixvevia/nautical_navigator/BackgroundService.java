/*
 * Keeps the boat's running figures while the service lives. In onCreate it registers a handler
 * with the GpsTracker singleton and starts the tracker; onDestroy undoes both. Each UPDATED
 * message passes its location to newLocation. newLocation raises Constants.maxSpeed, adds to
 * Constants.yachtLog, and, while tracking, hands spaced-out points to GpxParser under the current
 * track name.
 */
package cz.ixvevia.nautical_navigator;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.gps.GpxParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Started by MainActivity and stopped by "Turn off". It keeps GpsTracker connected and, on each
 * updated fix, keeps the maximum speed and the log, and records the track while tracking is on.
 */
public class BackgroundService extends Service {
    protected static final String TAG = "BackgroundService";

    /**
     * Made with the no-argument Handler constructor while the service object is built, so its
     * messages are handled on that thread's looper.
     */
    private final LocationHandler locationHandler = new LocationHandler();
    private Location lastLocation = null;
    private Location lastTrackLocation = null;

    private class LocationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other status are ignored, and so is an UPDATED message without a
            // location.
            if (msg.getData().getInt(GpsTracker.GPS_STATUS) == GpsTracker.GPS_STATUS_MESSAGE.UPDATED.getValue()) {
                Location location = msg.getData().getParcelable(GpsTracker.GPS_LOCATION);
                if (location != null) {
                    newLocation(location);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GpsTracker.getInstance().registerHandler(locationHandler);
        GpsTracker.getInstance().onStart();
    }

    @Override
    public void onDestroy() {
        GpsTracker.getInstance().deregisterHandler(locationHandler);
        GpsTracker.getInstance().onStop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Speeds stay in m/s and the log in metres, as Location gives them; the panels convert.
     */
    private void newLocation(Location location) {
        if (location.getSpeed() > Constants.maxSpeed) {
            Constants.maxSpeed = location.getSpeed();
        }
        if (lastLocation != null) {
            // The first fix only sets lastLocation. After that, each fix adds its distance from
            // the previous one; fixes at 50.0 and 50.25 degrees latitude add about 27 800 m.
            Constants.yachtLog += lastLocation.distanceTo(location);
        }
        lastLocation = location;

        if (Constants.trackingDetails.trackingState == Constants.TrackingState.TRACKING) {
            // A track point is written for the first tracked fix and then only when the boat is
            // strictly farther than the threshold from the last written point, so small jitter
            // adds no points.
            if (lastTrackLocation == null || lastTrackLocation.distanceTo(location)
                    > Constants.GPX_SAVE_NEW_TRACKPOINT_IF_DISTANCE_IS_LARGER_THEN) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                // The pattern ends in a literal Z, so the time zone must be UTC or the hour would
                // be local; a fix time of 0 becomes 1970-01-01T00:00:00Z.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                GpxParser.getInstance().addLocation(Constants.trackingDetails.trackingName,
                        location.getLatitude(), location.getLongitude(), location.getAltitude(),
                        format.format(new Date(location.getTime())));
                lastTrackLocation = location;
            }
        }
    }
}
