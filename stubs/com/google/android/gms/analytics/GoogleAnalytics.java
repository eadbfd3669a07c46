/*
 * Stand-in for Google Analytics (play-services-analytics does not run beside Play services 16
 * here): hands out trackers that send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker's configuration, an XML resource
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
