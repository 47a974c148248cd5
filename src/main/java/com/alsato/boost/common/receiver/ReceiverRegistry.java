package com.alsato.boost.common.receiver;

import android.content.BroadcastReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The receivers that keep each feature's data in step with installed packages. MainApplication
 * fills the list; PackageChangeReceiver hands every package broadcast to each of them.
 */
public final class ReceiverRegistry {
    private static volatile ReceiverRegistry sInstance;

    public final List<BroadcastReceiver> receivers = new CopyOnWriteArrayList<>();

    private ReceiverRegistry() {
    }

    public static ReceiverRegistry getInstance() {
        if (sInstance == null) {
            synchronized (ReceiverRegistry.class) {
                if (sInstance == null) {
                    sInstance = new ReceiverRegistry();
                }
            }
        }
        return sInstance;
    }
}
