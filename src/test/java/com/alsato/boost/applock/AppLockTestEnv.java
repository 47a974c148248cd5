/*
 * Helpers that put the Robolectric application into a known state for the app lock tests. setUp
 * clears the app lock singletons and drains recorded service starts, and it must run before any
 * test calls getInstance. installLauncherApp registers a package with launcher entries, and
 * grantPermissions sets the usage-access app op and the overlay flag. waitFor alternates sleeping
 * with idling the main looper so background work can post its results.
 */
package com.alsato.boost.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;

import com.alsato.boost.applock.business.data.AppLockDatabase;
import com.alsato.boost.applock.config.AppLockConfigController;
import com.alsato.boost.applock.config.AppLockPreferences;
import com.welvelix.common.AppGlobals;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Installed apps, permissions and fresh singletons for the app lock tests.
 */
public final class AppLockTestEnv {
    private AppLockTestEnv() {
    }

    public static Context setUp() {
        // Each of these five classes keeps its singleton in a static field named instance. Nulling
        // those fields drops whatever an earlier test left there, and reflection fails loudly if a
        // class lacks that field.
        for (Class<?> type : new Class<?>[]{AppLockController.class, AppLockManager.class, AppLockPreferences.class,
                AppLockDatabase.class, AppLockConfigController.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // The app's start began its own services (the toolbar); the test looks at those it starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        Context context = RuntimeEnvironment.getApplication();
        // A static shared by all tests, pointed at this run's application.
        AppGlobals.applicationContext = context;
        return context;
    }

    public static void installLauncherApp(String packageName, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        // The label is set both as name and as nonLocalizedLabel, so code reading either field
        // gets the same text.
        applicationInfo.name = label;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = packageName + ".MainActivity";
        activityInfo.applicationInfo = applicationInfo;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = activityInfo;
        // Registers the activity for the generic launcher query and for the same query restricted
        // to this package. Listing all launcher apps and looking up one package's launcher both
        // then find it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(launcher).setPackage(packageName), resolveInfo);
    }

    public static void grantPermissions(boolean usageAccess, boolean overlay) {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is turned off with MODE_IGNORED rather than by removing the mode, so the
        // app op check gets an explicit refusal.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        // A global shadow flag, so it holds for every activity built afterwards until it is set
        // again.
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /**
     * Runs the main looper until the condition holds, while background tasks finish.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 100 rounds of 50 ms, about 5 seconds, and does not fail on timeout. Callers
        // assert the condition afterwards themselves.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Idles once more even when the condition already holds, so work posted alongside the
        // result also runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
