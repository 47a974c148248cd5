package com.welvelix.common.track.tracker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * For the listed events only: sets the user property (name, value) on Firebase Analytics and logs
 * the event with it, so the event can be told apart by that property.
 */
public final class UserPropertyTracker extends BaseTracker {
    private final String propertyName;
    private final String propertyValue;
    private final Set<String> eventNames;

    public UserPropertyTracker(Context context, String propertyName, String propertyValue, Set<String> eventNames) {
        super(context);
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.eventNames = new HashSet<>(eventNames);
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        if (!eventNames.contains(eventName)) {
            return;
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
        Bundle bundle = FirebaseTracker.toBundle(params);
        if (!TextUtils.isEmpty(propertyName)) {
            analytics.setUserProperty(propertyName, propertyValue);
            bundle.putString(propertyName, propertyValue);
        }
        analytics.logEvent(eventName, bundle);
    }
}
