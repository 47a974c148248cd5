/*
 * Removes an uninstalled app's stored junk notifications, their saved PendingIntents and its
 * whitelist entry; every other broadcast is ignored.
 */
package com.alsato.boost.notificationclean.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alsato.boost.notificationclean.core.model.NotificationCleanCache;
import com.alsato.boost.notificationclean.core.model.NotificationCleanFilter;
import com.welvelix.common.Logger2;

/**
 * Package-sync receiver: PackageChangeReceiver hands it each app install, update and removal. A
 * removed app's held notifications and whitelist entry go with it.
 */
public class NotificationCleanReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(NotificationCleanReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Package change: " + intent.getAction());
        Uri data = intent.getData();
        // Only a real removal gets past this check. An update delivers ACTION_PACKAGE_REMOVED with
        // EXTRA_REPLACING set to true, and without the data URI there is no package name.
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || data == null
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        NotificationCleanNotifier notifier = NotificationCleanNotifier.getInstance(context);
        // removePackage returns the deleted row ids, which key the notifier's pendingIntents as
        // strings, so the intents are dropped after their rows.
        for (Integer id : NotificationCleanCache.getInstance(context).removePackage(packageName)) {
            notifier.pendingIntents.remove(String.valueOf(id));
        }
        NotificationCleanFilter.removePackage(context, packageName);
    }
}
