/*
 * Process-wide singleton for the overlay's views and animator, which the code that shows the
 * window fills in. The static sIsShown flag gates closeWindow, so the showing side must set it.
 * closeWindow then unregisters the dialog receiver, cancels the rotation, removes the view and
 * resets both static fields. The window is closed from closeSystemDialogsReceiver and by
 * HibernateAppPresenter after the last app.
 */
package com.alsato.boost.batterysaver.core;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.networkanalysis.ui.view.CircleView;
import com.welvelix.common.Logger2;

/**
 * Holds the full-screen overlay that counts the apps while they are hibernated over other apps'
 * pages. HibernateAppActivity builds the window; this class keeps its views and closes it.
 */
public final class FloatWindowHelper {
    public static final Logger2 logger = Logger2.createLogger(FloatWindowHelper.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile FloatWindowHelper instance;

    public static boolean sIsShown = false;
    public static int sHibernatedCount = 0;

    public final Context context;
    public final WindowManager windowManager;
    public boolean isBatterySaverTask = true;
    public View floatView;
    public TextView countTextView;
    public ImageView appIconView;
    public CircleView circleView;
    public ObjectAnimator rotateAnimator;

    /**
     * Home or recents closes the system dialogs, and the overlay with them.
     */
    public final BroadcastReceiver closeSystemDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("Close system dialogs, close the window");
            closeWindow();
        }
    };

    /**
     * A view animation puts the icon back when it ends, so the icon is cleared then.
     */
    public final Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (appIconView != null) {
                appIconView.setImageBitmap(null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private FloatWindowHelper(Context context) {
        // Application context, so the singleton keeps no activity alive; the contexts passed to
        // later getInstance calls are ignored.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatWindowHelper getInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (FloatWindowHelper.class) {
                if (instance == null) {
                    instance = new FloatWindowHelper(context);
                }
            }
        }
        return instance;
    }

    public static boolean isWindowShown() {
        return sIsShown;
    }

    public void closeWindow() {
        // Returns at once when the window is not shown, so a second call, such as one from the
        // receiver after the presenter already closed it, does nothing.
        if (!sIsShown) {
            return;
        }
        logger.debug("==> closeWindow");
        try {
            context.unregisterReceiver(closeSystemDialogsReceiver);
        } catch (IllegalArgumentException e) {
            logger.error("Receiver not registered", e);
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        sIsShown = false;
        // Reset so that the next showing counts from zero.
        sHibernatedCount = 0;
    }
}
