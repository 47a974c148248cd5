/*
 * Singleton that tracks one force-stop at a time. forceStop records the package, sets the step and
 * listener, arms the timeout and opens the app's settings page. getHibernatingPackage and getStep
 * expose that state, and onForceStopClicked and onAppStopped advance it. Either the timeout or
 * onAppStopped ends it through finishApp. The timeout runs on the main looper.
 */
package com.alsato.boost.batterysaver.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.welvelix.common.Logger2;

/**
 * Force-stops one app at a time: it opens the app's App-info page, where FCAccessibilityService
 * presses Force stop and then OK and reports back here. An app whose page does not answer in
 * time is given up.
 */
public final class HibernateManager {
    private static final Logger2 logger = Logger2.createLogger(HibernateManager.class);

    /**
     * Step values: STEP_NONE when idle, STEP_FORCE_STOP once the page is opened, STEP_CONFIRM
     * after onForceStopClicked.
     */
    public static final int STEP_NONE = 0;
    public static final int STEP_FORCE_STOP = 1;
    public static final int STEP_CONFIRM = 2;
    /**
     * Milliseconds counted from each forceStop call; a new call restarts the count.
     */
    private static final long STOP_TIMEOUT = 8000;

    @SuppressLint("StaticFieldLeak")
    private static volatile HibernateManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String hibernatingPackage;
    private int step = STEP_NONE;
    private HibernateListener listener;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            logger.warn("Force stop timed out: " + hibernatingPackage);
            finishApp(false);
        }
    };

    private HibernateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HibernateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HibernateManager.class) {
                if (instance == null) {
                    instance = new HibernateManager(context);
                }
            }
        }
        return instance;
    }

    public void forceStop(String packageName, HibernateListener listener) {
        logger.debug("==> forceStop " + packageName);
        hibernatingPackage = packageName;
        step = STEP_FORCE_STOP;
        this.listener = listener;
        // Drops a pending timeout left from the previous app, so it can't end this one early.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, STOP_TIMEOUT);

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // NEW_TASK is required to start an activity from the application context; the other two
        // flags keep the page out of the back stack and out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public String getHibernatingPackage() {
        return hibernatingPackage;
    }

    public int getStep() {
        return step;
    }

    /**
     * Force stop was pressed; the confirmation comes next.
     */
    public void onForceStopClicked() {
        step = STEP_CONFIRM;
    }

    /**
     * The app is stopped: confirmed, or its Force stop button was already disabled.
     */
    public void onAppStopped() {
        // After finishApp or cancel the step is STEP_NONE, so a late or repeated report causes no
        // second callback.
        if (step != STEP_NONE) {
            finishApp(true);
        }
    }

    public void cancel() {
        handler.removeCallbacks(timeoutRunnable);
        hibernatingPackage = null;
        step = STEP_NONE;
        listener = null;
    }

    private void finishApp(boolean stopped) {
        String packageName = hibernatingPackage;
        HibernateListener l = listener;
        // State is cleared before the callback because the listener may call forceStop for the
        // next app at once, as HibernateAppPresenter does; clearing afterwards would wipe that new
        // request.
        cancel();
        if (l != null) {
            l.onAppHibernated(packageName, stopped);
        }
    }

    public interface HibernateListener {
        void onAppHibernated(String packageName, boolean stopped);
    }
}
