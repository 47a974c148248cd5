/*
 * Reacts to package broadcasts by starting a background FindJunkTask, which builds an Intent for a
 * delete-offer dialog, or null when there is nothing to offer; onPostRun starts that dialog in a
 * new task. A full removal leads ResidualFileScanner to look for the app's folders; an addition
 * leads to a search of the shared storage for an APK whose archive names the same package. The
 * reminder settings are read when the broadcast arrives, so a disabled reminder stops the search
 * before it starts.
 */
package com.alsato.boost.junkclean.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.junkclean.core.data.ResidualFileScanner;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.model.ResidualFilesInfo;
import com.alsato.boost.junkclean.scan.JunkScanListener;
import com.alsato.boost.junkclean.ui.activity.DeleteApkDialogActivity;
import com.alsato.boost.junkclean.ui.activity.DeleteResidualFilesDialogActivity;
import com.alsato.boost.main.config.ReminderSettings;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;

/**
 * Package-sync receiver: PackageChangeReceiver hands it each app install, update and removal.
 * After a removal it offers to delete the folders the app left behind; after an install, the APK
 * file it was installed from. Each offer has its reminder setting.
 */
public class JunkSyncReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.createLogger(JunkSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Package change: " + intent.getAction());
        Uri data = intent.getData();
        // Package broadcasts carry the package name in their data URI; without data there is no
        // name to act on.
        if (data == null) {
            return;
        }
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // EXTRA_REPLACING on a removal means an update is in progress, not an uninstall, so it is
        // ignored; on an addition it marks the install as an update and travels to the dialog as
        // is_update.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !replacing
                && ReminderSettings.isUninstallAppsReminderEnabled(context)) {
            TaskExecutor.execute(new FindJunkTask(context, data.getSchemeSpecificPart(), true, false));
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && ReminderSettings.isApkInstallReminderEnabled(context)) {
            TaskExecutor.execute(new FindJunkTask(context, data.getSchemeSpecificPart(), false, replacing));
        }
    }

    /**
     * The two flags set the work: removed picks the leftover search in runInBackground, and
     * isUpdate is only passed on to the APK dialog.
     */
    private static final class FindJunkTask extends ManagedAsyncTask<Void, Void, Intent> {
        private final Context context;
        private final String packageName;
        private final boolean removed;
        private final boolean isUpdate;

        FindJunkTask(Context context, String packageName, boolean removed, boolean isUpdate) {
            this.context = context.getApplicationContext();
            this.packageName = packageName;
            this.removed = removed;
            this.isUpdate = isUpdate;
        }

        @Override
        protected Intent runInBackground(Void... params) {
            return removed ? findResidualFiles() : findApk();
        }

        private Intent findResidualFiles() {
            ResidualFilesInfo info = ResidualFileScanner.findResidualFiles(context, packageName);
            if (info == null) {
                return null;
            }
            Intent intent = new Intent(context, DeleteResidualFilesDialogActivity.class);
            intent.putExtra("residual_files_info", info);
            return intent;
        }

        private Intent findApk() {
            final PackageManager packageManager = context.getPackageManager();
            // A one-slot array lets the anonymous listener store its match; once filled,
            // isCancelled turns true and the scan stops at the first APK of this package.
            final JunkFile[] apk = new JunkFile[1];
            MediaStoreHelper.scanFilesByPath(context, Environment.getExternalStorageDirectory().getAbsolutePath(), ".apk", new JunkScanListener() {
                @Override
                public boolean isCancelled() {
                    return apk[0] != null;
                }

                @Override
                public void onJunkFound(JunkFile junkFile) {
                    // Reads the package name from each found archive; a file that isn't a readable
                    // APK gives null and is skipped.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(junkFile.path, 0);
                    if (packageInfo != null && packageName.equals(packageInfo.packageName)) {
                        apk[0] = junkFile;
                    }
                }
            });
            if (apk[0] == null) {
                return null;
            }
            Intent intent = new Intent(context, DeleteApkDialogActivity.class);
            try {
                // The label comes from the installed package; if it is not found the dialog gets
                // no app_name but is still shown.
                intent.putExtra("app_name", packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString());
            } catch (PackageManager.NameNotFoundException e) {
                LOG.warn("Installed package not found: " + packageName);
            }
            intent.putExtra("apk_path", apk[0].path);
            intent.putExtra("apk_size", apk[0].size);
            intent.putExtra("is_update", isUpdate);
            return intent;
        }

        @Override
        protected void onPostRun(Intent intent) {
            if (intent != null) {
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
