/*
 * Receives package broadcasts and acts only on an added package while realtime protection is on.
 * It scans the new package off the main thread. If the engine returns a result that is not on the
 * ignore list, it opens RealtimeVirusDetectedActivity in a new task, passing the package, app
 * name, threat name and level as extras.
 */
package com.alsato.boost.antivirus.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.alsato.boost.antivirus.model.AppThreatItem;
import com.alsato.boost.antivirus.ui.activity.RealtimeVirusDetectedActivity;
import com.alsato.boost.common.avengine.core.AvEngineHolder;
import com.alsato.boost.common.avengine.core.AvEngineSettings;
import com.alsato.boost.common.avengine.core.data.AvScanResult;
import com.welvelix.common.Logger2;

/**
 * Package-sync receiver: PackageChangeReceiver hands it each app install, update and removal.
 * With realtime protection on, each newly installed app is scanned and a threat is shown at once.
 */
public class AntivirusSyncReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(AntivirusSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Package change: " + intent.getAction());
        // Drops any other action, a broadcast without a data URI, and every broadcast while
        // realtime protection is off. An update of an installed app also arrives as
        // ACTION_PACKAGE_ADDED.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null
                || !AvEngineSettings.isRealtimeProtectionEnabled(context)) {
            return;
        }
        // The receiver's context is only good during onReceive, and the scan runs after onReceive
        // has returned, so the application context is captured.
        final Context appContext = context.getApplicationContext();
        // The data URI has the form "package:<name>", and its scheme-specific part is the bare
        // package name.
        final String packageName = intent.getData().getSchemeSpecificPart();
        // onReceive runs on the main thread, so the engine scan and the database query are moved
        // to the shared AsyncTask pool.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                scanNewApp(appContext, packageName);
            }
        });
    }

    private static void scanNewApp(Context context, String packageName) {
        AvScanResult result = AvEngineHolder.getInstance(context).engine.wrapper.scanPackage(packageName);
        // A null result ends the work with nothing shown.
        if (result == null) {
            return;
        }
        // If the app is already gone, the package name stays as the label shown to the user.
        String appName = packageName;
        try {
            PackageManager pm = context.getPackageManager();
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            LOG.warn("New app is gone: " + packageName);
        }
        // The item key is "0:" + package, so this matches an earlier Ignore of this app or a
        // whitelist entry for the package.
        if (AntivirusDataHelper.getInstance(context).isIgnored(new AppThreatItem(packageName, appName, result.threatName, result.level))) {
            return;
        }
        LOG.info("Threat in new app " + packageName + ": " + result.threatName);
        Intent intent = new Intent(context, RealtimeVirusDetectedActivity.class);
        intent.putExtra(RealtimeVirusDetectedActivity.EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(RealtimeVirusDetectedActivity.EXTRA_APP_NAME, appName);
        intent.putExtra(RealtimeVirusDetectedActivity.EXTRA_THREAT_NAME, result.threatName);
        intent.putExtra(RealtimeVirusDetectedActivity.EXTRA_LEVEL, result.level);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
