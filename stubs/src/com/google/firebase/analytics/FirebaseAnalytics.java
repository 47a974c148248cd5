// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served here).
// Keeps the events and user properties it is given; nothing goes out.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());
    public final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<String, String>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /**
     * A null value is stored as null here, where Firebase Analytics clears the property.
     */
    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
