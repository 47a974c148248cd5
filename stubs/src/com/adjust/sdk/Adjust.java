// Stand-in for the Adjust SDK's Adjust (the SDK is not served here). It keeps the config it is started
// with and the events it is given, and sends nothing anywhere.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    /** The config of the last onCreate; null before it. */
    public static AdjustConfig config;

    /** Every event tracked, oldest first. */
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    /** No session is sent, so there is nothing to resume. */
    public static void onResume() {
    }

    /** No session is sent, so there is nothing to pause. */
    public static void onPause() {
    }
}
