/*
 * Narrows package broadcasts to install, removal and replacement. It passes each one on, with the
 * same context and intent, to every receiver in ReceiverRegistry.
 */
package com.alsato.boost.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.Logger2;

/**
 * Registered at run time for PACKAGE_ADDED, PACKAGE_REMOVED and PACKAGE_REPLACED; forwards each
 * of them to the receivers in ReceiverRegistry.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(PackageChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            return;
        }
        LOG.debug("Package changed: " + action + ", " + intent.getData());
        // Receivers are called synchronously in registry order; the copy-on-write list lets this
        // loop run while receivers are being added.
        for (BroadcastReceiver receiver : ReceiverRegistry.getInstance().receivers) {
            receiver.onReceive(context, intent);
        }
    }
}
