/*
 * Gives the boost tests two user apps that the fake package manager knows and that the fake
 * activity manager lists as running. It also provides two helpers that step the main looper.
 * waitUntil mixes real sleeps with looper time so that work on other threads can finish, while
 * advance moves only looper time.
 */
package com.alsato.boost.autoboost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Two running user apps for the boost tests, and a wait for background tasks.
 */
public final class BoostTestApps {
    private BoostTestApps() {
    }

    public static void install(Context context) {
        // The order matters: chat comes second, and AutoBoostTest expects it to be the last
        // package killed.
        String[] packages = {"com.example.game", "com.example.chat"};
        for (String packageName : packages) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = packageName;
            // Setting nonLocalizedLabel to the package name gives each app a label without any
            // string resource.
            packageInfo.applicationInfo.nonLocalizedLabel = packageName;
            shadowOf(context.getPackageManager()).installPackage(packageInfo);
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The processes get pids 101 and 102, and each is named after its own single package.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(packages[0], 101, new String[]{packages[0]}),
                new ActivityManager.RunningAppProcessInfo(packages[1], 102, new String[]{packages[1]})));
    }

    /**
     * Runs the main looper until a background task has handed its result back.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Runs up to 100 rounds. Each round sleeps 20 ms of real time so other threads can
        // progress, then runs main looper tasks due within 15 ms. That is about 2 s of real time
        // and 1.5 s of looper time at most.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
        // The condition is checked once more after the loop, so one that is still false after the
        // last round fails the test.
        assertTrue(condition.call());
    }

    /**
     * Moves the clock on frame by frame, so that paused animations (ShadowChoreographer.setPaused)
     * run.
     */
    public static void advance(long millis) {
        // Time moves in 15 ms steps and rounds up, so advance(100) runs 7 steps, or 105 ms. Zero
        // or a negative value runs nothing.
        for (long t = 0; t < millis; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }
}
