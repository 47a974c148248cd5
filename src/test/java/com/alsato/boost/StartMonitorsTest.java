/*
 * Tests three start-up parts against Robolectric shadows: the memory monitor of PhoneBoostState,
 * the cache scan of PotentialJunkManager and GameBoostSyncReceiver. The test object subscribes to
 * the default EventBus for MemoryUsageEvent and NewGameInstallEvent and collects both into one
 * list, and tearDown removes that subscription, because the bus is a singleton shared by every
 * test in the run. The helpers install fake packages, build PACKAGE_ADDED intents and write cache
 * files of a known size.
 */
package com.alsato.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alsato.boost.gameboost.GameBoostHelper;
import com.alsato.boost.gameboost.core.GameBoostSyncReceiver;
import com.alsato.boost.gameboost.model.NewGameInstallEvent;
import com.alsato.boost.main.ui.advanced.PotentialJunkManager;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.core.PhoneBoostState;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.welvelix.common.AppGlobals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the home screen shows comes from these start-up parts: the memory monitor, the junk
 * measure and the game-install receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMonitorsTest {
    /**
     * Collects events of both types in the order they are delivered; JUnit makes a new instance
     * for each test method, so every test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();
    private final Application application = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onMemoryUsageEvent(MemoryUsageEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onNewGameInstallEvent(NewGameInstallEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // Only two of the three tests register, so the check keeps tearDown from unregistering a
        // subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void memoryMonitorPostsTheUsedShareAndPausesWithTheScreen() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // With 4000 total and 1000 available, 3000 of 4000 are used, which is the 75 percent
        // asserted below.
        memoryInfo.totalMem = 4000L;
        memoryInfo.availMem = 1000L;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        EventBus.getDefault().register(this);
        PhoneBoostState state = PhoneBoostController.getInstance(application).state;

        state.startMonitoring();
        // Running the main looper's due tasks is enough for the first report to arrive right after
        // the start.
        ShadowLooper.idleMainLooper();
        assertEquals(75, ((MemoryUsageEvent) events.get(0)).usedPercent);
        assertEquals(75, PhoneBoostController.getInstance(application).memoryUsage.getUsedPercent());

        // Events posted by the screen-off call itself are cleared, so the assertion below covers
        // only the 20 seconds of virtual time that follow, during which no report may arrive.
        new PhoneBoostState.PhoneBoostSyncListener(state).onScreenOff();
        events.clear();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(events.isEmpty());
    }

    @Test
    public void junkMeasureSumsTheCacheFiles() throws Exception {
        AppGlobals.applicationContext = application;
        // 300 bytes at the top of the cache and 200 bytes in a subdirectory add up to the 500
        // asserted below, which shows that nested files count.
        write(new File(application.getCacheDir(), "a"), 300);
        write(new File(application.getCacheDir(), "d/b"), 200);
        final List<String> states = new ArrayList<>();
        PotentialJunkManager manager = PotentialJunkManager.getInstance();
        manager.listener = new PotentialJunkManager.ScanListener() {
            @Override
            public void onScanStateChanged(int state, long junkSize) {
                states.add(state + ":" + junkSize);
            }
        };

        manager.startScan();
        // Waits at most 50 rounds of 20 ms of real time, about one second, and idles the main
        // looper each round so that posted state changes reach the listener; the loop stops as
        // soon as the state is 2.
        for (int i = 0; i < 50 && manager.state != 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Exactly two listener calls: state 1 with size 0, then state 2 with all 500 bytes.
        assertEquals("[1:0, 2:500]", states.toString());
    }

    @Test
    public void installedGameIsMarkedNewAndAnnounced() {
        // One game and one non-game package, so the receiver can be checked on both categories.
        addPackage("com.example.game", ApplicationInfo.CATEGORY_GAME);
        addPackage("com.example.notes", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        EventBus.getDefault().register(this);
        GameBoostSyncReceiver receiver = new GameBoostSyncReceiver();

        // A productivity app marks no new game and posts no event.
        receiver.onReceive(application, added("com.example.notes"));
        assertFalse(GameBoostHelper.hasNewGames(application));
        assertTrue(events.isEmpty());

        // The game app marks new games and posts exactly one event.
        receiver.onReceive(application, added("com.example.game"));
        assertTrue(GameBoostHelper.hasNewGames(application));
        assertEquals(1, events.size());
    }

    private static Intent added(String packageName) {
        // The data URI uses the package: scheme, the form the system's PACKAGE_ADDED broadcast
        // carries.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
    }

    private void addPackage(String packageName, int category) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // The category is set on the ApplicationInfo that the shadow package manager returns for
        // this package.
        packageInfo.applicationInfo.category = category;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes; mkdirs above creates directory d for the nested file.
            out.write(new byte[size]);
        }
    }
}
