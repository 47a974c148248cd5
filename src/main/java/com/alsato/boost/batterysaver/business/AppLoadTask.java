/*
 * Builds the list of apps the battery saver screen offers, together with the subset to preselect.
 * onPreRun tells the listener that a load began. runInBackground collects package names with their
 * last-use times, from usage stats on O and later or from running processes before, then filters,
 * labels and sorts them. onPostRun passes the list and the preselected set to the listener. The
 * preselected set is a field filled in runInBackground and read in onPostRun, so one task instance
 * serves one load.
 */
package com.alsato.boost.batterysaver.business;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.welvelix.common.Logger2;
import com.welvelix.common.task.ManagedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the user apps that run in the background or were used lately, and picks the ones to
 * hibernate by default: those not used in the last minutes. This app, the launcher, stopped apps
 * and apps hibernated lately are left out.
 */
public final class AppLoadTask extends ManagedAsyncTask<Void, Void, List<BatterySaverAppInfo>> {
    private static final Logger2 logger = Logger2.createLogger(AppLoadTask.class);
    /**
     * On O and later an app counts when it was used within this time.
     */
    private static final long USED_APPS_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * An app used within this time may still be in use, so it is not selected by default.
     */
    private static final long IN_USE_INTERVAL = 10 * 60 * 1000L;

    /**
     * Application context, so the task keeps no reference to the caller's activity while it runs.
     */
    private final Context context;
    /**
     * Set by the caller before the task runs and may be cleared later; each callback is skipped
     * while it is null.
     */
    public LoadResultListener listener;
    /**
     * Holds the same objects that are added to the returned list, so the listener can match them
     * against it.
     */
    private final Set<BatterySaverAppInfo> autoToHibernate = new HashSet<>();

    public AppLoadTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final void onPreRun() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public final List<BatterySaverAppInfo> runInBackground(Void... params) {
        long now = System.currentTimeMillis();
        // Before O every map value is 0, which puts each app outside IN_USE_INTERVAL, so every app
        // is preselected.
        Map<String, Long> candidates = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? getRecentlyUsedApps(now) : getRunningApps();
        PackageManager pm = context.getPackageManager();
        // Null when no home activity resolves; equals(null) is then false for every package, so no
        // app is skipped for this reason.
        String launcher = getLauncherPackage(pm);
        BatterySaverManager manager = BatterySaverManager.getInstance(context);

        List<BatterySaverAppInfo> apps = new ArrayList<>();
        for (Map.Entry<String, Long> entry : candidates.entrySet()) {
            String packageName = entry.getKey();
            if (packageName.equals(context.getPackageName()) || packageName.equals(launcher)
                    || manager.isRecentlyHibernated(packageName)) {
                continue;
            }
            ApplicationInfo applicationInfo;
            try {
                // A package can be removed between listing and lookup; it is then skipped.
                applicationInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // One mask test covers both flags, and either bit set excludes the app.
            if ((applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_STOPPED)) != 0) {
                continue;
            }
            BatterySaverAppInfo app = new BatterySaverAppInfo(packageName);
            app.appName = String.valueOf(pm.getApplicationLabel(applicationInfo));
            app.lastUsedTime = entry.getValue();
            apps.add(app);
            // Example: an app used 5 minutes ago gives 300000 ms, below 600000, so it is listed
            // but not preselected; one used 15 minutes ago gives 900000 and is preselected.
            if (now - app.lastUsedTime >= IN_USE_INTERVAL) {
                autoToHibernate.add(app);
            }
        }
        // Sorted by label, ignoring case; the candidate map's iteration order is otherwise
        // unspecified.
        Collections.sort(apps, new Comparator<BatterySaverAppInfo>() {
            @Override
            public int compare(BatterySaverAppInfo a, BatterySaverAppInfo b) {
                return a.appName.compareToIgnoreCase(b.appName);
            }
        });
        logger.debug("Apps found: " + apps.size() + ", to hibernate: " + autoToHibernate.size());
        return apps;
    }

    @Override
    public final void onPostRun(List<BatterySaverAppInfo> apps) {
        // The presenter clears the listener when it is destroyed, so a late result is dropped
        // here.
        if (listener != null) {
            listener.onLoadComplete(apps, autoToHibernate);
        }
    }

    /**
     * Package name to the time it was last used, read from usage access.
     */
    private Map<String, Long> getRecentlyUsedApps(long now) {
        Map<String, Long> apps = new HashMap<>();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> statsList = usageStatsManager == null ? null
                : usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - USED_APPS_INTERVAL, now);
        if (statsList == null) {
            return apps;
        }
        for (UsageStats stats : statsList) {
            long lastUsed = stats.getLastTimeUsed();
            // Usage stats buckets can reach back before the queried range, so entries last used
            // before the 24-hour window are dropped here.
            if (lastUsed < now - USED_APPS_INTERVAL) {
                continue;
            }
            Long known = apps.get(stats.getPackageName());
            // A package can appear in several buckets, and the latest time wins. Example: times
            // 1000 and 2000 for one package keep 2000.
            if (known == null || known < lastUsed) {
                apps.put(stats.getPackageName(), lastUsed);
            }
        }
        return apps;
    }

    /**
     * Package names of the running processes. Their use time is unknown, so each is selected.
     */
    private Map<String, Long> getRunningApps() {
        // One process can carry several packages, and one package can run in several processes;
        // the map keeps each package once, all with time 0.
        Map<String, Long> apps = new HashMap<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes == null) {
            return apps;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                apps.put(packageName, 0L);
            }
        }
        return apps;
    }

    private static String getLauncherPackage(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the default home activity; the result is null when nothing resolves or the
        // match carries no activity info.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo == null || resolveInfo.activityInfo == null ? null : resolveInfo.activityInfo.packageName;
    }

    public interface LoadResultListener {
        void onLoadStart();

        void onLoadComplete(List<BatterySaverAppInfo> allApps, Set<BatterySaverAppInfo> autoAppsToHibernate);
    }
}
