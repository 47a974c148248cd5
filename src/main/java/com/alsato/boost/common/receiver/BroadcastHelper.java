/*
 * Shares one screen-state receiver among any number of listeners. The first addListener registers
 * a receiver for screen on and off on the application context. After that, each broadcast calls
 * every listener in the order they were added.
 */
package com.alsato.boost.common.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the background monitors when the screen turns on or off, so that they can pause and
 * resume their sampling. The receiver is registered with the first listener.
 */
public final class BroadcastHelper {
    /**
     * Double-checked lazy singleton; volatile makes a fully built instance visible to threads that
     * skip the lock.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BroadcastHelper sInstance;

    private final Context appContext;
    /**
     * Copy-on-write, so onReceive can iterate while another thread adds a listener. A listener
     * added twice is called twice.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read and set only inside the synchronized addListener, so the receiver is registered once.
     */
    private boolean registered = false;

    public interface Listener {
        void onScreenOn();

        void onScreenOff();
    }

    private BroadcastHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static BroadcastHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BroadcastHelper.class) {
                if (sInstance == null) {
                    sInstance = new BroadcastHelper(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            appContext.registerReceiver(new ScreenReceiver(), filter);
        }
    }

    final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds just these two actions, so anything other than SCREEN_ON counts as
            // screen off.
            boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            for (Listener listener : listeners) {
                if (screenOn) {
                    listener.onScreenOn();
                } else {
                    listener.onScreenOff();
                }
            }
        }
    }
}
