package cz.ixvevia.nautical_navigator;

import android.app.Application;

/**
 * The application object named in the manifest. It sets up the analytics trackers, which the
 * activity and the fragments then take from AnalyticsTrackers.getInstance().
 */
public class AllApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsTrackers.initialize(this);
    }
}
