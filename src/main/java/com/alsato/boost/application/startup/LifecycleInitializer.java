/*
 * Handles app-level lifecycle setup. At app creation it keeps the application context, gives the
 * user a random config number if none is set, forwards activity resume and pause to Adjust,
 * initializes AdConfigStrings and installs a version provider for UpdateController. A fresh
 * install records the install time that the ad and analytics initializers read, and each config
 * refresh copies two display intervals into their prefs.
 */
package com.alsato.boost.application.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.alsato.boost.R;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.common.AdjustTracker;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.config.AdConfigStrings;
import com.welvelix.common.ActivityLifecycleDispatcher;
import com.welvelix.common.ConfigKey;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.Logger2;
import com.welvelix.common.appupdate.UpdateController;

import java.util.Random;

public class LifecycleInitializer extends Initializer {

    private static final Logger2 log = Logger2.createLogger(LifecycleInitializer.class);

    /**
     * Set in onAppCreate and read lazily by updateCallback; a provider call made before
     * onAppCreate would find it null.
     */
    private Context context;

    @Override
    public void onAppCreate(Application application) {
        this.context = application.getApplicationContext();

        // A negative value counts as unset, and nextInt(100) yields 0 to 99, so once written the
        // check fails on later launches and the number stays fixed.
        if (AppPrefs.getUserRandomNumber(application) < 0) {
            // 设置用户Config随机数
            AppPrefs.setUserRandomNumber(application, new Random().nextInt(100));
        }

        ActivityLifecycleDispatcher activityLifecycleDispatcher = new ActivityLifecycleDispatcher();
        // Whether the tracker is enabled is checked on every event, so enabling it later takes
        // effect at the next resume or pause.
        activityLifecycleDispatcher.listener = new ActivityLifecycleDispatcher.Listener() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (AdjustTracker.getInstance(activity).enabled) {
                    Adjust.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (AdjustTracker.getInstance(activity).enabled) {
                    Adjust.onPause();
                }
            }
        };
        application.registerActivityLifecycleCallbacks(activityLifecycleDispatcher);

        AdConfigStrings.init();

        UpdateController.getInstance().appVersionProvider = updateCallback;
    }

    @Override
    public void onFreshInstall(Application application) {
        // Written only on a fresh install; the 24-hour windows in AdInitializer are measured from
        // this value.
        AppPrefs.setInstallTime(application, System.currentTimeMillis());
    }

    @Override
    public void onGtmRefreshed(Application application) {
        ConfigKey configKey = BoostSettings.getConfigParam(application, "ChargeMonitorShowInterval");
        // The second argument is the fallback passed to getLong: 5 * 60 * 1000 = 300,000 ms (5
        // minutes) here, and 1,800,000 ms (30 minutes) for the auto boost interval below.
        long interval = ConfigManager.getInstance().getLong(configKey, 5 * 60 * 1000L);
        ChargeMonitorPrefs.setChargeReportInterval(application, interval);

        configKey = BoostSettings.getConfigParam(application, "AutoBoostShowInterval");
        interval = ConfigManager.getInstance().getLong(configKey, 30 * 60 * 1000L);
        AutoBoostController.setShowInterval(application, interval);
    }

    /**
     * Nothing happens here; the interval settings are applied only in onGtmRefreshed.
     */
    @Override
    public void onGtmReady(Application application) {
    }

    /**
     * Created along with the object, before onAppCreate runs, but it reads context only inside its
     * methods; getVersionCode returns the config version from AdConfigStrings.
     */
    private UpdateController.VersionProvider updateCallback = new UpdateController.VersionProvider() {
        @Override
        public int getVersionCode() {
            return AdConfigStrings.getConfigVersion();
        }

        @Override
        public int getThemeColor() {
            return androidx.core.content.ContextCompat.getColor(context, R.color.h0);
        }

        @Override
        public String getTitle() {
            return context.getString(R.string.ap);
        }

        @Override
        public boolean isAdEnabled() {
            return AdConfigStrings.isAdEnabled(context);
        }
    };
}
