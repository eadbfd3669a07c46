/*
 * Stand-in for Google Analytics (play-services-analytics does not run beside Play services 16
 * here): keeps the screen name and the hits it is sent, and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        hits.add(params);
    }
}
