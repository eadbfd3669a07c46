package cz.ixvevia.nautical_navigator;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics trackers, one per Target, made on first use from the configuration in
 * res/xml/app_tracker.xml. AllApplication.onCreate initializes it with the application context.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * A new application object (a new process) starts with new trackers.
     */
    public static synchronized void initialize(Context context) {
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        Tracker tracker = mTrackers.get(target);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
            mTrackers.put(target, tracker);
        }
        return tracker;
    }
}
