package com.alsato.boost.applock.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.Logger2;

/**
 * Package-sync receiver: PackageChangeReceiver hands it each app install, update and removal.
 * App lock updates its app list when its feature lands.
 */
public class AppLockSyncReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(AppLockSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Package change: " + intent.getAction());
    }
}
