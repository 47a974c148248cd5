// Stand-in for Google Analytics (play-services-analytics needs play-services-analytics-impl,
// which no registry serves here). It keeps the trackers it made, and they the hits they are sent; nothing goes out.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    public final List<Tracker> trackers = Collections.synchronizedList(new ArrayList<Tracker>());

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }
}
