/*
 * Exercises the phone boost feature under Robolectric: the memory monitor's events and the home
 * screen presenter, the scan screen's list of running apps, the boost that kills selected apps and
 * shows a result, and the white list. Each test starts from a fake device built in setUp. It has 4
 * GiB of total memory with 1 GiB available, three installed apps plus this app running as four
 * processes, and a shadow that reports the same memory for every pid. Events on the default
 * EventBus are collected by this class's own subscriber methods, which are registered before each
 * test and unregistered after it.
 */
package com.alsato.boost.phoneboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.main.ui.contract.JunkContract;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.phoneboost.core.PhoneBoostState;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.phoneboost.ui.activity.PhoneBoostAddWhiteListActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.welvelix.common.util.SizeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.ShadowProcessMemory.class)
public class PhoneBoostTest {
    /**
     * Per-process memory in kilobytes reported by the shadow; the tests expect it to show as
     * PSS_KB * 1024 = 51,200,000 bytes per app, both in the scan list and as the memory freed by
     * killing one app.
     */
    private static final int PSS_KB = 50_000;

    /**
     * ActivityManager's per-process memory, which Robolectric leaves empty: PSS_KB for each pid.
     */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One entry per pid, in the same order, each a fresh MemoryInfo with only dalvikPss
            // set, so every running app reads as the same size.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = PSS_KB;
            }
            return infos;
        }
    }

    private Context context;
    private ActivityManager activityManager;
    /**
     * Filled by both subscriber methods in the order the bus delivers, so a test can check that
     * the usage event comes before the colour event.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * The bus matches posted events to handlers by the parameter type.
     */
    @Subscribe
    public void onMemoryUsage(MemoryUsageEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onColors(MemoryColorManager.ColorSchemeEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // The controller outlives earlier tests' apps: stop the sampling this start began, then renew it.
        PhoneBoostController.getInstance(RuntimeEnvironment.getApplication()).state.stopMonitoring();
        ReflectionHelpers.setStaticField(PhoneBoostController.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB total and 1L << 30 is 1 GiB available, so 3 of 4 GiB are used: the 75
        // percent the tests assert both as a number and as the text "75% used".
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);

        // Game and Chat are user apps while Phone carries FLAG_SYSTEM; with this app's own process
        // they make four running processes, of which the scan is expected to list only Game and
        // Chat, in that order.
        installApp("com.example.game", "Game", 0);
        installApp("com.example.chat", "Chat", 0);
        installApp("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 101, new String[]{"com.example.game"}),
                new ActivityManager.RunningAppProcessInfo("com.example.chat", 102, new String[]{"com.example.chat"}),
                new ActivityManager.RunningAppProcessInfo("com.android.phone", 103, new String[]{"com.android.phone"}),
                new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 104, new String[]{context.getPackageName()})));
        // Registered after the fake device is in place; the default bus is shared by every test in
        // the process, so tearDown must unregister this instance or it would keep collecting
        // events posted in later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers a package with the shadow package manager so label and flag lookups for the
     * running processes succeed; the label is the name the list rows show.
     */
    private void installApp(String packageName, String label, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    /**
     * Runs the main looper until the background task has handed its result back.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls at most 100 times, sleeping 50 ms and then idling the main looper each round, so a
        // background task gets about five seconds of real time to finish and post back; the final
        // assertTrue fails the test if it never does.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Reads the app-name text of each row in child order, which is the order the list displays.
     */
    private static List<String> listedNames(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.phoneboost_app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void memoryMonitorPostsUsageAndMemoryColorManagerAndHomeScreenFollow() {
        // Collects each usage percent the presenter hands to the view.
        final List<Integer> shownPercents = new ArrayList<>();
        EntryPresenter entryPresenter = new EntryPresenter();
        entryPresenter.takeView(new JunkContract.JunkViewContract() {
            @Override
            public void showProgress(int progress) {
            }

            @Override
            public void showSizeProgress(int progress, long size) {
            }

            @Override
            public void setCleanListener(MemoryColorManager.ColorScheme scheme) {
            }

            @Override
            public void showItemState(MemoryUsage itemState) {
                shownPercents.add(itemState.getUsedPercent());
            }

            @Override
            public void showMessage(String message) {
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
        // Drops whatever the view got when it was taken, so the final check counts only what the
        // restarted sampling produces.
        shownPercents.clear();
        // MainApplication started the monitor and registered MemoryColorManager; the sampling
        // restarts here as it does when the screen comes on.
        PhoneBoostState phoneBoostState = PhoneBoostController.getInstance(context).state;
        phoneBoostState.startMonitoring();
        MemoryColorManager memoryColorManager = MemoryColorManager.getInstance(context);
        try {
            // Runs the posted sampling and event deliveries; the finally block detaches the view
            // and stops sampling even if this fails, so neither leaks into later tests.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            entryPresenter.dropView();
            phoneBoostState.stopMonitoring();
        }

        // The usage event must arrive first and the colour event second, and the colours must
        // match the scheme the manager gives for 75 percent.
        assertEquals(75, ((MemoryUsageEvent) events.get(0)).usedPercent);
        MemoryColorManager.ColorSchemeEvent colors = (MemoryColorManager.ColorSchemeEvent) events.get(1);
        assertEquals(memoryColorManager.getColorsForMemoryPercent(75).colorTwo, colors.colors.colorTwo);
        assertEquals(Collections.singletonList(75), shownPercents);
    }

    @Test
    public void scanListsRunningUserAppsWithTheirMemory() throws Exception {
        final ScanMemoryActivity activity = Robolectric.buildActivity(ScanMemoryActivity.class).setup().get();
        final ViewGroup list = activity.findViewById(R.id.phoneboost_app_list);
        // The scan runs off the main thread, so the rows appear only after its result is posted
        // back.
        waitUntil(() -> list.getChildCount() > 0);

        assertEquals(Arrays.asList("Game", "Chat"), listedNames(list));
        assertEquals(SizeFormatter.formatSize(PSS_KB * 1024L),
                ((TextView) list.getChildAt(0).findViewById(R.id.phoneboost_app_memory)).getText().toString());
        assertEquals("75% used", ((TextView) activity.findViewById(R.id.phoneboost_memory_percent)).getText().toString());
    }

    @Test
    public void scanShowsTheResultWithinTheHealthyPeriod() {
        BoostTimeStore.setLastBoostTime(context, System.currentTimeMillis());

        ScanMemoryActivity activity = Robolectric.buildActivity(ScanMemoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A boost time of now falls in the healthy period, so the scan shows its result fragment
        // and fills no rows.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.phoneboost_app_list)).getChildCount());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.lg));
    }

    @Test
    public void leavingTheShownResultClosesTheScreen() {
        BoostTimeStore.setLastBoostTime(context, System.currentTimeMillis());
        ActivityController<ScanMemoryActivity> controller = Robolectric.buildActivity(ScanMemoryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Driving the screen through to destroy after its result is shown must complete and leave
        // it destroyed.
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void boostKillsTheSelectedAppsAndShowsTheTaskResult() throws Exception {
        final ScanMemoryActivity scan = Robolectric.buildActivity(ScanMemoryActivity.class).setup().get();
        final ViewGroup list = scan.findViewById(R.id.phoneboost_app_list);
        waitUntil(() -> list.getChildCount() > 0);
        // With nothing checked Boost is disabled; then only the first app is checked.
        list.getChildAt(1).findViewById(R.id.phoneboost_app_check).performClick();
        list.getChildAt(0).findViewById(R.id.phoneboost_app_check).performClick();
        assertFalse(scan.findViewById(R.id.phoneboost_boost).isEnabled());
        list.getChildAt(0).findViewById(R.id.phoneboost_app_check).performClick();
        scan.findViewById(R.id.phoneboost_boost).performClick();

        // Boost starts the clean screen, and the test builds that screen itself from the started
        // intent.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CleanMemoryActivity> controller = Robolectric.buildActivity(CleanMemoryActivity.class, next).setup();
        // A stored boost time marks the background boost as done; five more seconds of looper time
        // let delayed screen updates run before the result is read.
        waitUntil(() -> BoostTimeStore.getLastBoostTime(context) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));

        // The shadow records the package last passed to killBackgroundProcesses, which must be
        // Game, the one checked app.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        CleanMemoryActivity activity = controller.get();
        // One app at 50,000 kB is 51,200,000 bytes freed, formatted the same way as in the scan
        // list.
        assertEquals(context.getString(R.string.phoneboost_freed, SizeFormatter.formatSize(PSS_KB * 1024L)),
                ((TextView) activity.findViewById(R.id.xq)).getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.lg));
        // The boost time just stored puts memory usage in the healthy period.
        assertTrue(PhoneBoostController.readMemoryUsage(context).isInHealthPeriod);
    }

    @Test
    public void appAddedOnTheWhiteListIsNeverListedOrKilled() {
        PhoneBoostAddWhiteListActivity activity = Robolectric.buildActivity(PhoneBoostAddWhiteListActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.phoneboost_app_list);
        View chatRow = list.getChildAt(listedNames(list).indexOf("Chat"));
        // Clicking the Chat row adds Chat to the white list, and the test expects the row to leave
        // the list at once.
        chatRow.performClick();

        assertFalse(listedNames(list).contains("Chat"));
        PhoneBoostController controller = PhoneBoostController.getInstance(context);
        // The white list must hold for the controller's own scan as well as for the screen.
        for (RunningApp app : controller.scanRunningApps()) {
            assertFalse(app.packageName.equals("com.example.chat"));
        }
        // Asking to boost Chat directly must kill nothing, so the shadow has no killed package
        // recorded.
        controller.boostApps(Collections.singletonList(new RunningApp("com.example.chat", "Chat")));
        assertNull(shadowOf(activityManager).getBackgroundPackage());
    }
}
