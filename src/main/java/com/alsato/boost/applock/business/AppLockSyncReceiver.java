/*
 * Reacts to package broadcasts passed on to it. A removal queues a job that cleans the locked-app
 * database. A fresh install opens the dialog that offers to lock the app, but only while the lock
 * is on, the app is on the recommended list and it is not locked yet. Updates take neither path.
 */
package com.alsato.boost.applock.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.service.CleanLockedAppDBJobIntentService;
import com.alsato.boost.applock.ui.activity.RecommendToLockDialogActivity;
import com.alsato.boost.common.SafeJobIntentService;
import com.welvelix.common.Logger2;

import java.util.Arrays;

/**
 * Package-sync receiver: PackageChangeReceiver hands it each app install, update and removal.
 * A newly installed app that is worth locking is offered to the lock; a removed one leaves it.
 */
public class AppLockSyncReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(AppLockSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Package change: " + intent.getAction());
        // Without data there is no package name. A replacing broadcast comes with an update, so an
        // update neither queues the clean-up nor offers the app again.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        AppLockController controller = AppLockController.getInstance(context);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // The clean-up job gets an empty intent, so it receives no package name from here.
            SafeJobIntentService.enqueueWorkSafely(context, CleanLockedAppDBJobIntentService.class, 1801, new Intent());
            return;
        }
        // Any one check ends the offer: an action other than ADDED, the lock being off, an app not
        // among the installed candidates, or an app that is already locked.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || !AppLockConfig.isEnabled(context)
                || !Arrays.asList(controller.appHelper.getRecommendedPackages()).contains(packageName)
                || controller.getLockedPackages().contains(packageName)) {
            return;
        }
        Intent dialogIntent = new Intent(context, RecommendToLockDialogActivity.class);
        dialogIntent.putExtra("app_name", new AppInfo(packageName).getAppName(context));
        dialogIntent.putExtra("package_name", packageName);
        // A receiver's context has no activity task, so the dialog needs FLAG_ACTIVITY_NEW_TASK to
        // start from it.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }
}
