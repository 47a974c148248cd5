package com.alsato.boost.notificationclean.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.Logger2;

/**
 * Package-sync receiver: PackageChangeReceiver hands it each app install, update and removal.
 * The notification cleaner updates its app list when its feature lands.
 */
public class NotificationCleanReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(NotificationCleanReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Package change: " + intent.getAction());
    }
}
