/*
 * Sends each event to Google Analytics through the one Tracker this instance creates for
 * trackingId in its constructor. The event parameters go along as raw hit fields.
 */
package com.welvelix.common.track.tracker;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Google Analytics: each event is an event hit, its parameters are custom hit fields.
 */
public final class GaTracker extends BaseTracker {
    private final Tracker tracker;

    public GaTracker(Context context, String trackingId) {
        super(context);
        tracker = GoogleAnalytics.getInstance(appContext).newTracker(trackingId);
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        // The event name is used as both category and action, so sending "share" gives category
        // "share" and action "share".
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(eventName).setAction(eventName);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each key is set unchanged as a hit parameter name; a null map adds no fields.
                builder.set(entry.getKey(), entry.getValue());
            }
        }
        tracker.send(builder.build());
    }
}
