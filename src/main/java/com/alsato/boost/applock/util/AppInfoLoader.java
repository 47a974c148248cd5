/*
 * Asks the package manager which activities answer a main launcher intent and reduces them to
 * package names, leaving out this app's own. It then builds an AppInfo for each name and sorts the
 * list by label with the locale's collator.
 */
package com.alsato.boost.applock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alsato.boost.applock.model.AppInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the apps that the user can open from the launcher, which are the apps worth locking.
 */
public final class AppInfoLoader {

    private AppInfoLoader() {
    }

    /**
     * The launchable apps other than this one, sorted by label.
     */
    public static List<AppInfo> loadLaunchableApps(final Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A package with several launcher activities appears only once; the linked set keeps
        // first-seen order until the sort.
        Set<String> packageNames = new LinkedHashSet<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            packageNames.add(resolveInfo.activityInfo.packageName);
        }
        packageNames.remove(context.getPackageName());
        List<AppInfo> apps = new ArrayList<>();
        for (String packageName : packageNames) {
            AppInfo appInfo = new AppInfo(packageName);
            // Called for each app before the sort, which compares the appName field.
            appInfo.getAppName(context);
            apps.add(appInfo);
        }
        // A collator orders labels by the rules of the user's language rather than by character
        // codes, so case and accents sort as a reader expects.
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return collator.compare(a.appName, b.appName);
            }
        });
        return apps;
    }
}
