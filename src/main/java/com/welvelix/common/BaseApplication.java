package com.welvelix.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.welvelix.common.app.AppController;
import com.welvelix.common.util.LocaleUtils;

import java.util.Locale;

/**
 * Application base of the library: runs the app in the language getLocale picks (null keeps the
 * system's) and publishes the application context.
 */
public abstract class BaseApplication extends Application {

    public abstract Locale getLocale(Context base);

    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = getLocale(base);
        LocaleUtils.locale = locale;
        if (locale != null) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(locale);
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobals.applicationContext = this;
        registerActivityLifecycleCallbacks(AppController.getInstance());
    }
}
