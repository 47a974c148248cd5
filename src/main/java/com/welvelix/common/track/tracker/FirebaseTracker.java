/*
 * Logs each event to Firebase Analytics with its parameters as string values of a Bundle. toBundle
 * is package-visible so that UserPropertyTracker builds its bundle the same way.
 */
package com.welvelix.common.track.tracker;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Firebase Analytics: the event with its parameters as a bundle.
 */
public final class FirebaseTracker extends BaseTracker {

    public FirebaseTracker(Context context) {
        super(context);
    }

    static Bundle toBundle(Map<String, String> params) {
        // A null map gives an empty bundle. Otherwise every value goes in as a string under its
        // own key.
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        FirebaseAnalytics.getInstance(appContext).logEvent(eventName, toBundle(params));
    }
}
