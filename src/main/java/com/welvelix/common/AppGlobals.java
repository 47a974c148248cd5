/*
 * Holds the application context, set by BaseApplication.onCreate, and a main-looper Handler, so
 * postDelayed runs the Runnable on the main thread after delayMillis.
 */
package com.welvelix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Application-wide context and main-thread handler.
 */
public final class AppGlobals {
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppGlobals() {
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
