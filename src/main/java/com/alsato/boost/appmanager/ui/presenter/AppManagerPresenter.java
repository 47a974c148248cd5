/*
 * Watches package add and remove broadcasts while a view is attached and forwards them to
 * AppSizeCache, whose events the tab pages follow. loadApps runs LoadAppsTask to list
 * user-installed apps other than this one, storing each size as it goes, then hands the list to
 * the view. Uninstalls run through a queue: uninstallApps asks the view to uninstall the first
 * package. Each onUninstallResult checks whether that package is gone, reports it if so, and asks
 * for the next. Backups copy each package's APK into the backup directory in the background,
 * reporting progress and a final count; shareApp builds share text from the app's label and store
 * page link.
 */
package com.alsato.boost.appmanager.ui.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.core.AppManagerUtils;
import com.alsato.boost.appmanager.core.AppSizeCache;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Loads the user-installed apps with their sizes, uninstalls the selected ones one after another,
 * backs up their APK files and shares their store links.
 */
public class AppManagerPresenter extends BasePresenter<AppManagerContract.View2> implements AppManagerContract.Presenter {
    private static final Logger2 LOG = Logger2.createLogger(AppManagerPresenter.class);

    /**
     * Packages still to uninstall, in the given set's iteration order; each uninstallApps call
     * replaces whatever was still pending.
     */
    private final LinkedList<String> uninstallQueue = new LinkedList<>();
    /**
     * The package whose uninstall screen is open; null once the queue has run dry.
     */
    private String uninstallingPackage;
    /**
     * Kept so onDropView can cancel a load still running.
     */
    private LoadAppsTask loadAppsTask;

    /**
     * Follows installs and uninstalls made while the screen is open.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry the package as a "package:" URI; without data there is
            // nothing to act on.
            if (intent.getData() == null) {
                return;
            }
            // The scheme-specific part of that URI is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                AppSizeCache.getInstance().onAppUninstalled(packageName);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Reads the new app's label, version and date and stores its size; returns null
                // when the package is already gone again.
                AppInfo appInfo = loadAppInfo(context.getPackageManager(), packageName);
                if (appInfo != null) {
                    AppSizeCache.getInstance().onAppInstalled(appInfo);
                }
            }
        }
    };

    @Override
    protected void onTakeView(AppManagerContract.View2 view) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The data scheme is required, since these broadcasts carry a package URI and a filter
        // with actions only would not match them.
        filter.addDataScheme("package");
        view.getContext().registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void onDropView() {
        // Pairs with the registration in onTakeView.
        attachedView.getContext().unregisterReceiver(packageReceiver);
        if (loadAppsTask != null) {
            loadAppsTask.cancel(true);
            loadAppsTask = null;
        }
    }

    /**
     * Builds an AppInfo from PackageManager and, as a side effect, stores that app's size in
     * AppSizeCache for the size tab; returns null when the package is not installed.
     */
    private static AppInfo loadAppInfo(PackageManager pm, String packageName) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            AppInfo appInfo = new AppInfo(packageName);
            appInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            appInfo.versionName = packageInfo.versionName;
            appInfo.date = packageInfo.lastUpdateTime;
            AppSizeCache.getInstance().updateSize(packageInfo.applicationInfo);
            return appInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void loadApps() {
        AppManagerContract.View2 view = attachedView;
        if (view == null) {
            return;
        }
        // The view stays in its loading state until onPostRun calls hideLoading.
        view.showLoading();
        loadAppsTask = new LoadAppsTask(view.getContext());
        TaskExecutor.execute(loadAppsTask, new Void[0]);
    }

    private final class LoadAppsTask extends ManagedAsyncTask<Void, Void, List<AppInfo>> {
        private final Context context;

        LoadAppsTask(Context context) {
            // Keeps the application context, so the background task holds no Activity.
            this.context = context.getApplicationContext();
        }

        @Override
        protected List<AppInfo> runInBackground(Void... params) {
            AppSizeCache sizeCache = AppSizeCache.getInstance();
            // Marks the size cache as loading while sizes are stored one by one, and as Updated
            // once every app has been read.
            sizeCache.state = AppSizeCache.LoadState.Loading;
            PackageManager pm = context.getPackageManager();
            List<AppInfo> apps = new ArrayList<>();
            for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // User-installed apps only, and not this one.
                if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || context.getPackageName().equals(packageInfo.packageName)) {
                    continue;
                }
                // A package removed between listing and reading gives null and is skipped.
                AppInfo appInfo = loadAppInfo(pm, packageInfo.packageName);
                if (appInfo != null) {
                    apps.add(appInfo);
                }
            }
            sizeCache.state = AppSizeCache.LoadState.Updated;
            return apps;
        }

        @Override
        protected void onPostRun(List<AppInfo> apps) {
            LOG.debug("Apps loaded: " + apps.size());
            // The view may have gone while the load ran; the list is then dropped.
            AppManagerContract.View2 view = attachedView;
            if (view == null) {
                return;
            }
            view.hideLoading();
            view.setAppList(apps);
        }
    }

    @Override
    public void uninstallApps(Set<String> pkgs) {
        uninstallQueue.clear();
        uninstallQueue.addAll(pkgs);
        uninstallNext();
    }

    private void uninstallNext() {
        AppManagerContract.View2 view = attachedView;
        // poll gives null on an empty queue, which ends the chain and leaves uninstallingPackage
        // null.
        uninstallingPackage = uninstallQueue.poll();
        if (view != null && uninstallingPackage != null) {
            view.uninstallApp(uninstallingPackage);
        }
    }

    @Override
    public void onUninstallResult() {
        AppManagerContract.View2 view = attachedView;
        if (view != null && uninstallingPackage != null) {
            try {
                // Still installed means the uninstall did not happen; NameNotFoundException is how
                // a completed uninstall is detected, and only then is AppSizeCache told.
                view.getContext().getPackageManager().getPackageInfo(uninstallingPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                AppSizeCache.getInstance().onAppUninstalled(uninstallingPackage);
            }
        }
        // Goes on whatever the outcome, so one cancelled uninstall does not stop the rest.
        uninstallNext();
    }

    @Override
    public void backupApp(String pkg) {
        // A single backup takes the same path with a one-element set.
        backupApps(Collections.singleton(pkg));
    }

    @Override
    public void backupApps(Set<String> pkgs) {
        AppManagerContract.View2 view = attachedView;
        if (view == null || pkgs.isEmpty()) {
            return;
        }
        // Copied to a list to name the first package in the progress display and to pass an array
        // to the task.
        List<String> packages = new ArrayList<>(pkgs);
        view.showBackupProgress(packages.get(0), packages.size());
        TaskExecutor.execute(new BackupTask(view.getContext()), packages.toArray(new String[0]));
    }

    private final class BackupTask extends ManagedAsyncTask<String, Integer, Integer> {
        private final Context context;
        /**
         * Number of packages asked for; set when the background work starts and used by every
         * progress and result report.
         */
        private int total;

        BackupTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Integer runInBackground(String... packages) {
            total = packages.length;
            File backupDir = new File(AppManagerUtils.getBackupDirPath());
            // A directory that cannot be made is only logged; each copy then fails with
            // IOException and counts as not done.
            if (!backupDir.exists() && !backupDir.mkdirs()) {
                LOG.error("Fail to create backup dir: " + backupDir);
            }
            PackageManager pm = context.getPackageManager();
            int done = 0;
            for (String packageName : packages) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    // Replaces characters not allowed in file names with underscores, e.g. the
                    // label "A/B: Pro" becomes "A_B_ Pro".
                    String label = packageInfo.applicationInfo.loadLabel(pm).toString().replaceAll("[\\\\/:*?\"<>|]", "_");
                    // String.valueOf turns a null versionName into the text "null"; the file is
                    // named label_version.apk.
                    String version = String.valueOf(packageInfo.versionName).replaceAll("[\\\\/:*?\"<>|]", "_");
                    // sourceDir is the path of the installed base APK.
                    copyFile(new File(packageInfo.applicationInfo.sourceDir), new File(backupDir, label + "_" + version + ".apk"));
                    done++;
                } catch (PackageManager.NameNotFoundException | IOException e) {
                    LOG.error("Fail to back up " + packageName + ": " + e.getMessage());
                }
                // Published after every package, copied or not, but the value counts only copies,
                // so a failed package leaves the shown progress where it was.
                publishProgress(done);
            }
            return done;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            AppManagerContract.View2 view = attachedView;
            if (view != null) {
                view.updateBackupProgress(values[0], total);
            }
        }

        @Override
        protected void onPostRun(Integer done) {
            AppManagerContract.View2 view = attachedView;
            if (view != null) {
                // Success only when every package was copied, e.g. 3 asked and 2 copied gives
                // showBackupResult(false, 2, 3).
                view.showBackupResult(done == total, done, total);
            }
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        // try-with-resources closes both streams even when a read or write throws;
        // FileOutputStream truncates an existing target.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    @Override
    public void shareApp(String pkg) {
        AppManagerContract.View2 view = attachedView;
        if (view == null) {
            return;
        }
        AppInfo appInfo = loadAppInfo(view.getContext().getPackageManager(), pkg);
        // The label when the package is installed, else the package name.
        String appName = appInfo == null ? pkg : appInfo.appName;
        view.shareText(view.getContext().getString(R.string.appmanager_share_text, appName,
                "https://play.google.com/store/apps/details?id=" + pkg));
    }
}
