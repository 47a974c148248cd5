package com.alsato.boost.antivirus.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.Logger2;

/**
 * Package-sync receiver: PackageChangeReceiver hands it each app install, update and removal.
 * Antivirus scans the changed app when its feature lands.
 */
public class AntivirusSyncReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(AntivirusSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Package change: " + intent.getAction());
    }
}
