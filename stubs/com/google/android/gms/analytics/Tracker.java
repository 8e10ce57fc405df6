/* Stand-in for Google Analytics' Tracker (see GoogleAnalytics): keeps the screen name and the hits sent. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    final String trackingId;
    boolean exceptionReporting;
    boolean advertisingIdCollection;
    String screenName;
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    /**
     * The hit, stamped with the screen name, is only kept in hits, while the Google Analytics
     * Tracker sends it to the Analytics service.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("&cd", screenName);
        hits.add(sent);
    }
}
