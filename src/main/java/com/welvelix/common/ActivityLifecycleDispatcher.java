/*
 * Registered as Application lifecycle callbacks, it forwards only resume and pause events to a
 * single listener and ignores the other five callbacks.
 */
package com.welvelix.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Passes activity resumes and pauses on to one listener.
 */
public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Public and settable at any time; while it is null, resume and pause events are dropped, and
     * a new assignment replaces the previous listener.
     */
    public Listener listener;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (listener != null) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (listener != null) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }
}
