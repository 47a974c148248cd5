/*
 * Holds a singleton list of trackers and fans each sendEvent out to all of them in list order. A
 * tracker that throws a RuntimeException is logged and skipped, so the rest still receive the
 * event. Where a tracker sits in the list depends on which add method was used. EventParams builds
 * the string map passed along.
 */
package com.welvelix.common.track;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.track.tracker.BaseTracker;
import com.welvelix.common.track.tracker.GaTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each analytics event to every tracker added: the primary and secondary Google Analytics
 * trackers first, then the others in the order they were added.
 */
public final class AnalyticsTracker {
    private static final Logger2 logger = Logger2.createLogger(AnalyticsTracker.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile AnalyticsTracker instance;

    public Context appContext;
    /**
     * Copy-on-write so trackers can be added while an event is being sent; each send walks the
     * list as it was when the loop began.
     */
    private final List<BaseTracker> trackers = new CopyOnWriteArrayList<>();

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    private AnalyticsTracker() {
    }

    public void addPrimaryTracker(GaTracker tracker) {
        trackers.add(0, tracker);
    }

    public void addSecondaryTracker(GaTracker tracker) {
        // Index min(1, size) puts it right after the first entry, or first when the list is empty.
        // With [P, A], a secondary S gives [P, S, A]; a primary added later still goes in front of
        // it.
        trackers.add(Math.min(1, trackers.size()), tracker);
    }

    public void addTracker(BaseTracker tracker) {
        trackers.add(tracker);
    }

    public void sendEvent(String eventName, Map<String, String> params) {
        logger.debug("sendEvent: " + eventName + ", params: " + params);
        for (BaseTracker tracker : trackers) {
            try {
                tracker.sendEvent(eventName, params);
            } catch (RuntimeException e) {
                logger.error("Tracker failed: " + tracker.getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Builds an event's parameters: new EventParams().add(k, v).params.
     */
    public static final class EventParams {
        public final Map<String, String> params = new HashMap<>();

        public EventParams add(String key, String value) {
            // A repeated key replaces the earlier value.
            params.put(key, value);
            return this;
        }

        /**
         * Parameters holding one "value".
         */
        public static Map<String, String> create(String value) {
            return new EventParams().add("value", value).params;
        }
    }
}
