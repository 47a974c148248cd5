/*
 * Holds one process-wide tracker that forwards Adjust events only while its public enabled flag is
 * true. The flag starts false, so trackEvent drops every event until some caller sets it.
 */
package com.alsato.boost.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.welvelix.common.Logger2;

/**
 * Adjust sdk 埋点的封装类
 */
public class AdjustTracker {

    public static final Logger2 LOG = Logger2.createLogger(AdjustTracker.class.getSimpleName());

    @SuppressLint("StaticFieldLeak")
    private static volatile AdjustTracker sInstance;

    public Context appContext;
    public boolean enabled = false;

    private AdjustTracker(Context context) {
        // The application context is kept rather than the caller's, so the static instance does
        // not hold an Activity.
        appContext = context.getApplicationContext();
    }

    public static AdjustTracker getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdjustTracker.class) {
                if (sInstance == null) {
                    sInstance = new AdjustTracker(context);
                }
            }
        }
        return sInstance;
    }

    public final void trackEvent(AdjustEvent adjustEvent) {
        if (enabled) {
            Adjust.trackEvent(adjustEvent);
        }
    }
}
