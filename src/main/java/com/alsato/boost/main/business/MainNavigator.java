package com.alsato.boost.main.business;

import android.content.Context;

import com.alsato.boost.main.config.ReminderSettings;
import com.welvelix.common.SharedPrefsProxy;

/**
 * App-wide keeper of the feature reminders and feature-use records, one per process.
 */
public class MainNavigator {
    private static MainNavigator instance;

    private static final SharedPrefsProxy store = new SharedPrefsProxy("main_navigator");

    public Context context;

    private MainNavigator(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MainNavigator getInstance(Context context) {
        if (instance == null) {
            instance = new MainNavigator(context);
        }
        return instance;
    }

    /**
     * Stores how often the feature reminders may come, as an index into the frequency list.
     */
    public void setReminderFrequency(int frequency) {
        ReminderSettings.setReminderFrequency(context, frequency);
    }

    /**
     * Records when a feature was last used: 0 junk clean, 1 phone boost, 2 CPU cooler, 3 battery
     * saver.
     */
    public void markFeatureUsed(int featureId) {
        store.putLong(context, "feature_used_time_" + featureId, System.currentTimeMillis());
    }

    /**
     * Records when a notification was last shown: 8 the App Diary daily report.
     */
    public static void markNotificationShown(int notificationId) {
        if (instance != null) {
            store.putLong(instance.context, "notification_shown_time_" + notificationId, System.currentTimeMillis());
        }
    }
}
