package com.alsato.boost.junkclean.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.Logger2;

/**
 * Package-sync receiver: PackageChangeReceiver hands it each app install, update and removal.
 * Junk clean looks for residual files when its feature lands.
 */
public class JunkSyncReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(JunkSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Package change: " + intent.getAction());
    }
}
