/*
 * Prepares the Robolectric environment shared by the game boost tests. setUp clears the cached
 * singletons, install registers a launchable app with the shadow PackageManager, and waitFor lets
 * background work finish before the asserts run. install only touches the package manager, so
 * tests call it both before and after storing games.
 */
package com.alsato.boost.gameboost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alsato.boost.gameboost.business.GameAppDatabase;
import com.alsato.boost.gameboost.core.GameBoostIconBuilder;
import com.alsato.boost.gameboost.model.GameApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Installed apps and fresh singletons for the game boost tests.
 */
public final class GameBoostTestEnv {
    private GameBoostTestEnv() {
    }

    public static Context setUp() {
        // Clears the static fields named instance, so the test builds its database and icon
        // builder anew instead of reusing state from an earlier test.
        ReflectionHelpers.setStaticField(GameAppDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(GameBoostIconBuilder.class, "instance", null);
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs an app with a launcher activity; a game carries the game category.
     */
    public static GameApp install(String packageName, String label, boolean game) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        // The category field is what separates a game from an ordinary app for the code under
        // test.
        applicationInfo.category = game ? ApplicationInfo.CATEGORY_GAME : ApplicationInfo.CATEGORY_UNDEFINED;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = packageName + ".MainActivity";
        activityInfo.applicationInfo = applicationInfo;
        activityInfo.exported = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        packageInfo.activities = new ActivityInfo[]{activityInfo};
        // The package must be installed before its launcher entries are added, so that it can also
        // be looked up by name.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = activityInfo;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the activity twice: once for the general launcher query and once for a
        // launcher query narrowed to this package. Listing all launchable apps and looking up one
        // app's launch activity both find it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(launcher).setPackage(packageName), resolveInfo);
        // For "com.example.racer" this returns a GameApp whose class is
        // "com.example.racer.MainActivity", the same class the launcher entries name.
        return new GameApp(packageName, activityInfo.name);
    }

    /**
     * Runs the main looper until the condition holds, while background tasks finish.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 100 rounds of a 30 ms sleep, about 3 s in all. Each round lets background
        // threads run and then lets the main looper handle what they posted. On timeout it returns
        // quietly and leaves the caller's assertion to fail.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever the last task posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
