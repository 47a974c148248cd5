package com.welvelix.common.track.tracker;

import android.content.Context;

import java.util.Map;

/**
 * One analytics service that AnalyticsTracker hands its events to.
 */
public abstract class BaseTracker {
    protected final Context appContext;

    protected BaseTracker(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public abstract void sendEvent(String eventName, Map<String, String> params);
}
