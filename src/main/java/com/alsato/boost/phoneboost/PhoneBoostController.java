/*
 * Reads the device memory into MemoryUsage samples, lists the running non-system apps with the
 * memory their processes use, and kills their background processes on request. One instance per
 * process, built on the application context, holds the latest memory sample and the
 * PhoneBoostState monitor, whose samples overwrite memoryUsage. The whitelist lives in its own
 * preferences file as a string set. scanRunningApps and boostApps each read a fresh copy of it, so
 * whitelist edits take effect on the next scan or boost. The last boost time from BoostTimeStore
 * and the remote interval decide whether shouldBoost reports work to do.
 */
package com.alsato.boost.phoneboost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.phoneboost.core.PhoneBoostState;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvelix.common.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Phone boost: reads the memory, lists the running user apps, kills their background processes and
 * keeps the whitelist of apps that are never boosted.
 */
public class PhoneBoostController {
    private static final Logger2 logger = Logger2.createLogger(PhoneBoostController.class);

    /**
     * Created lazily in getInstance and kept for the life of the process.
     */
    private static PhoneBoostController instance;

    public final Context context;
    public final PhoneBoostState state;
    public MemoryUsage memoryUsage;

    private PhoneBoostController(Context context) {
        // The application context is kept so that the long-lived instance does not hold on to the
        // activity that first asked for it.
        this.context = context.getApplicationContext();
        state = new PhoneBoostState(this.context);
        memoryUsage = readMemoryUsage(this.context);
    }

    /**
     * Synchronized so that two threads calling first at the same time cannot build two instances.
     * The context argument matters only on the first call.
     */
    public static synchronized PhoneBoostController getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneBoostController(context);
        }
        return instance;
    }

    /**
     * Reads the system's memory figures. The sample is marked empty when the system gives none.
     */
    public static MemoryUsage readMemoryUsage(Context context) {
        MemoryUsage memoryUsage = new MemoryUsage();
        // The health flag is set even when the ActivityManager is missing, so an empty sample
        // still carries it.
        memoryUsage.isInHealthPeriod = isInHealthPeriod(context);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            memoryUsage.isEmpty = true;
            return memoryUsage;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        memoryUsage.totalBytes = memoryInfo.totalMem;
        memoryUsage.availableBytes = memoryInfo.availMem;
        // A totalMem of 0 or less marks the sample empty, which makes getUsedPercent return 0
        // instead of dividing by zero.
        memoryUsage.isEmpty = memoryInfo.totalMem <= 0;
        return memoryUsage;
    }

    /**
     * True while the last boost is younger than the remote "not clean" interval.
     */
    public static boolean isInHealthPeriod(Context context) {
        // With an interval of 30 minutes and a boost 10 minutes ago, 600000 < 1800000 gives true.
        // With no boost recorded the stored time is 0, so the difference is the whole current
        // time. A negative difference, from a clock set back, counts as outside the period.
        long sinceLastBoost = System.currentTimeMillis() - BoostTimeStore.getLastBoostTime(context);
        return sinceLastBoost >= 0 && sinceLastBoost < BoostSettings.getMemoryBoostNotCleanInterval(context);
    }

    public final boolean shouldBoost() {
        // Boosting is wanted once the health period has passed, or at any time when
        // always-optimize is on.
        return !isInHealthPeriod(context) || AppPrefs.isAlwaysOptimizeEnabled(context);
    }

    /**
     * The running user apps, without the whitelisted ones and this app, each with the memory its
     * processes use.
     */
    public final List<RunningApp> scanRunningApps() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> whiteList = getWhiteList();
        // Keyed by package, so the processes of one app merge into a single entry. Insertion order
        // keeps the apps in the order they were first seen.
        Map<String, RunningApp> apps = new LinkedHashMap<>();
        // Below Android N the process list comes from the AndroidProcesses library. From N on, the
        // ActivityManager process list and the running services are both read, and each package in
        // a process's pkgList is credited with that pid.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
                addProcess(apps, whiteList, process.getPackageName(), process.pid);
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pkgList != null) {
                        for (String packageName : process.pkgList) {
                            addProcess(apps, whiteList, packageName, process.pid);
                        }
                    }
                }
            }
            // Services add their own pids, so an app seen only through a running service is listed
            // too. addProcess drops pids it already holds.
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                addProcess(apps, whiteList, service.service.getPackageName(), service.pid);
            }
        }

        for (RunningApp app : apps.values()) {
            // getProcessMemoryInfo takes an int array, so the boxed pid list is copied into one.
            int[] pids = new int[app.pids.size()];
            for (int i = 0; i < pids.length; i++) {
                pids[i] = app.pids.get(i);
            }
            // One lookup per app, summing the PSS of each returned process. For example, 20480 KB
            // plus 10240 KB gives 30720 KB, which is 31457280 bytes.
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
            for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                // Total PSS is in KB.
                app.memory += memoryInfo.getTotalPss() * 1024L;
            }
        }
        logger.debug("Running apps: " + apps.size());
        // Returns a new list in first-seen order.
        return new ArrayList<>(apps.values());
    }

    /**
     * Drops null names, this app and whitelisted packages. A package seen for the first time is
     * also dropped when the package manager does not know it or marks it as a system app.
     * Otherwise a RunningApp with its label is created, and later calls for the same package only
     * add the pid.
     */
    private void addProcess(Map<String, RunningApp> apps, Set<String> whiteList, String packageName, int pid) {
        if (packageName == null || packageName.equals(context.getPackageName()) || whiteList.contains(packageName)) {
            return;
        }
        RunningApp app = apps.get(packageName);
        if (app == null) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return;
            }
            app = new RunningApp(packageName, packageManager.getApplicationLabel(applicationInfo).toString());
            apps.put(packageName, app);
        }
        // The same pid can arrive both from the process list and from the services list, so it is
        // stored once.
        if (!app.pids.contains(pid)) {
            app.pids.add(pid);
        }
    }

    /**
     * Kills the background processes of each app that is not whitelisted and returns the memory
     * they used.
     */
    public final long boostApps(Collection<RunningApp> apps) {
        // The whitelist is read again because the apps may have been scanned before it changed.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> whiteList = getWhiteList();
        long freedMemory = 0;
        for (RunningApp app : apps) {
            if (whiteList.contains(app.packageName)) {
                continue;
            }
            // The freed figure is the memory recorded at scan time, summed over the apps not
            // skipped, not a measurement taken after the kill.
            activityManager.killBackgroundProcesses(app.packageName);
            freedMemory += app.memory;
        }
        return freedMemory;
    }

    public final Set<String> getWhiteList() {
        // Returns a mutable copy, so callers can change it without touching the set held by
        // SharedPreferences. addToWhiteList and removeFromWhiteList rely on this.
        return new HashSet<>(getWhiteListPrefs().getStringSet("packages", new HashSet<String>()));
    }

    public final void addToWhiteList(String packageName) {
        Set<String> whiteList = getWhiteList();
        whiteList.add(packageName);
        // apply writes in the background. The changed copy is stored as a new set.
        getWhiteListPrefs().edit().putStringSet("packages", whiteList).apply();
    }

    public final void removeFromWhiteList(String packageName) {
        Set<String> whiteList = getWhiteList();
        whiteList.remove(packageName);
        getWhiteListPrefs().edit().putStringSet("packages", whiteList).apply();
    }

    private SharedPreferences getWhiteListPrefs() {
        // Mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences("phone_boost_white_list", 0);
    }
}
