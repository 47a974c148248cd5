/*
 * Tracks each activity from its creation until it is destroyed, through the lifecycle callbacks it
 * gets once registered; refresh recreates each tracked activity that is not finishing.
 */
package com.welvelix.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's living activities, so that refresh can redraw them all, e.g. in a new language.
 */
public final class AppController implements Application.ActivityLifecycleCallbacks {
    private static volatile AppController instance;
    /**
     * Holds strong references from onActivityCreated until onActivityDestroyed.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppController getInstance() {
        if (instance == null) {
            synchronized (AppController.class) {
                if (instance == null) {
                    instance = new AppController();
                }
            }
        }
        return instance;
    }

    private AppController() {
    }

    public void refresh() {
        // Iterates over a copy, so adds and removes made while recreating cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // Finishing activities are about to go away, so they are not recreated.
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing an activity that is not in the list does nothing.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
