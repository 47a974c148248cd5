/*
 * Tests the app lock under Robolectric. setUp prepares the environment through AppLockTestEnv,
 * clears the LockingScreenController singleton, locks a launcher app, saves the pattern drawn as
 * cells 0, 1, 2, 5, turns app lock on, and registers the test on EventBus to collect unlock
 * events. The monitor tests start AppLockMonitorService and fake foreground events, then read
 * which lock screen it launched. The lock-screen tests build AppLockingActivity directly and draw
 * patterns with AppLockSetupTest.draw. The last tests go through AppLockManager.authenticate.
 * tearDown unregisters from EventBus and destroys the service when one was started.
 */
package com.alsato.boost.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.R;
import com.alsato.boost.applock.business.PackageHashHelper;
import com.alsato.boost.applock.business.event.UnlockAppSucceedEvent;
import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenController;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.config.AppLockPreferences;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.ui.activity.DisguiseLockActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockGuideActivity;
import com.alsato.boost.applock.ui.activity.EnableCameraPermissionTipDialogActivity;
import com.alsato.boost.applock.ui.view.PatternLockViewFixed;
import com.welvelix.common.auth.AuthCallback;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App lock at work: the monitor covers locked apps with the lock screen, which lets the right
 * pattern or PIN through, disguises itself, and asks for the pattern for other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreenTest {
    /**
     * Package names from unlock events, in the order they are posted. An empty list means no
     * unlock event was posted.
     */
    private final List<String> unlocked = new ArrayList<>();
    private Application app;
    private AppLockController controller;
    private ServiceController<AppLockMonitorService> service;

    @Subscribe
    public void onUnlockAppSucceed(UnlockAppSucceedEvent event) {
        unlocked.add(event.packageName);
    }

    @Before
    public void setUp() {
        app = (Application) AppLockTestEnv.setUp();
        // Clears the static field named instance, so locking-screen state from an earlier test
        // does not carry over.
        ReflectionHelpers.setStaticField(LockingScreenController.class, "instance", null);
        controller = AppLockController.getInstance(app);
        AppLockTestEnv.installLauncherApp("com.whatsapp", "WhatsApp");
        AppLockTestEnv.grantPermissions(true, true);
        controller.addLockedApps(Collections.singletonList("com.whatsapp"));
        // "0125" is the cell sequence that the tests draw as 0, 1, 2, 5 for the right pattern.
        PackageHashHelper.savePatternHash(app, "0125");
        AppLockConfig.setAppLockEnabled(app, true);
        // Registered last, after the setup above. tearDown must unregister, or EventBus keeps this
        // test object.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Only the monitor tests start the service, so it is null elsewhere.
        if (service != null) {
            service.destroy();
        }
    }

    private void comesToFront(String packageName) {
        // Adds a foreground event stamped now, then advances main-looper time by 600 ms. Any task
        // the monitor has scheduled within that span runs and sees the event.
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private String nextLockedPackage() {
        // Reading the intent consumes it, so each call sees only activities started since the
        // previous call. A null return means nothing was launched.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(AppLockingActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("package_name");
    }

    private static AppLockingActivity lockScreen(String packageName) {
        // Builds the lock screen directly for a package, without the monitor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLockingActivity.class).putExtra("package_name", packageName);
        return Robolectric.buildActivity(AppLockingActivity.class, intent).setup().get();
    }

    @Test
    public void monitorCoversALockedAppThatComesToTheFront() {
        // Flags 0 and start id 1. The later skip command uses start id 2.
        service = Robolectric.buildService(AppLockMonitorService.class).create().startCommand(0, 1);

        comesToFront("com.example.notes");
        assertNull(nextLockedPackage());
        comesToFront("com.whatsapp");
        assertEquals("com.whatsapp", nextLockedPackage());
    }

    @Test
    public void skippedOrJustUnlockedAppIsNotLockedAgainUntilAnotherAppComesInFront() {
        service = Robolectric.buildService(AppLockMonitorService.class).create().startCommand(0, 1);
        // The skip action exempts the named package, so its next trip to the front is not locked.
        service.withIntent(new Intent(app, AppLockMonitorService.class).setAction("skip_package")
                .putExtra("skip_package_name", "com.whatsapp")).startCommand(0, 2);
        comesToFront("com.whatsapp");
        assertNull(nextLockedPackage());

        // Another app coming to the front ends the skip, so the locked app is covered again on
        // return.
        comesToFront("com.example.launcher");
        comesToFront("com.whatsapp");
        assertEquals("com.whatsapp", nextLockedPackage());

        // The app's own package in front stands for the lock screen. After the unlock event, the
        // same app coming back must not be locked again.
        comesToFront(app.getPackageName());
        EventBus.getDefault().post(new UnlockAppSucceedEvent("com.whatsapp"));
        comesToFront("com.whatsapp");
        assertNull(nextLockedPackage());
    }

    @Test
    public void rightPatternUnlocksAndWrongOneKeepsTheAppLocked() {
        AppLockingActivity activity = lockScreen("com.whatsapp");
        PatternLockViewFixed patternView = activity.findViewById(R.id.mq);

        // Cells 0, 1, 2, 4 differ from the saved pattern in the last cell, so the attempt counts
        // as wrong, the screen stays, and no event is posted.
        AppLockSetupTest.draw(patternView, 0, 1, 2, 4);
        assertEquals(1, activity.wrongAttempts);
        assertFalse(activity.isFinishing());
        assertTrue(unlocked.isEmpty());

        // Lets the delayed work after the wrong attempt run before the next pattern is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppLockSetupTest.draw(patternView, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("com.whatsapp"), unlocked);
    }

    @Test
    public void removeLockMenuItemRemovesTheLockOnceThePatternIsRight() {
        AppLockingActivity activity = lockScreen("com.whatsapp");
        activity.findViewById(R.id.applock_title_menu_button).performClick();
        ArrayList<View> items = new ArrayList<>();
        // Finds the menu row by its text and clicks the row, the text's parent. The lock stays in
        // place until the pattern is right.
        activity.getWindow().getDecorView().findViewsWithText(items, app.getString(R.string.oi), View.FIND_VIEWS_WITH_TEXT);
        ((View) items.get(0).getParent()).performClick();
        assertEquals(Collections.singletonList("com.whatsapp"), controller.getLockedPackages());

        AppLockSetupTest.draw(activity.findViewById(R.id.mq), 0, 1, 2, 5);
        assertTrue(controller.getLockedPackages().isEmpty());
        assertEquals(Collections.singletonList("com.whatsapp"), unlocked);
    }

    @Test
    public void wrongPatternWithBreakInAlertButNoCameraShowsTheCameraTip() {
        // With break-in alert on, a wrong pattern starts the camera-permission tip. Its positive
        // button must finish the tip activity.
        AppLockConfig.setBreakInAlertEnabled(app, true);
        AppLockingActivity activity = lockScreen("com.whatsapp");
        AppLockSetupTest.draw(activity.findViewById(R.id.mq), 0, 1, 2, 4);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnableCameraPermissionTipDialogActivity.class.getName(), intent.getComponent().getClassName());
        EnableCameraPermissionTipDialogActivity tip = Robolectric.buildActivity(EnableCameraPermissionTipDialogActivity.class, intent).setup().get();
        DialogFragment dialog = (DialogFragment) tip.getSupportFragmentManager().findFragmentByTag("EnableCameraPermissionTipDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void rightPinUnlocks() {
        // A saved PIN switches the lock screen to PIN entry, and zq becomes visible.
        PackageHashHelper.savePinHash(app, "2580");
        AppLockingActivity activity = lockScreen("com.whatsapp");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zq).getVisibility());
        EditText input = activity.findViewById(R.id.mp);

        // Input is checked as it is set, with no confirm button. A wrong PIN keeps the screen, and
        // the right one finishes it and posts the unlock event.
        input.setText("1111");
        assertFalse(activity.isFinishing());
        input.setText("2580");
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("com.whatsapp"), unlocked);
    }

    @Test
    public void disguiseToggleShowsTheFakeStoppedDialogBeforeTheLock() {
        DisguiseLockActivity disguise = Robolectric.buildActivity(DisguiseLockActivity.class).setup().get();
        disguise.findViewById(R.id.qo).performClick();
        assertTrue(((ThinkToggleButton) disguise.findViewById(R.id.qo)).isOn());
        assertTrue(AppLockConfig.isDisguiseLockEnabled(app));
        // Calls lockAllApps on the disguise presenter directly, before building the lock screen.
        disguise.presenterDelegate.getPresenter().lockAllApps();

        AppLockingActivity activity = lockScreen("com.whatsapp");
        View fakeDialog = activity.findViewById(R.id.nu);
        assertEquals(View.VISIBLE, fakeDialog.getVisibility());
        // The fake crash message uses the app's label from installLauncherApp.
        assertEquals("Unfortunately, WhatsApp has stopped.", ((TextView) activity.findViewById(R.id.applock_fake_message)).getText().toString());

        // A long press on the fake OK button hides the fake dialog and reveals the lock. A short
        // click is not tested.
        activity.findViewById(R.id.applock_fake_ok).performLongClick();
        assertEquals(View.GONE, fakeDialog.getVisibility());
    }

    @Test
    public void disguiseGuideMarksItselfDoneOnALongPress() {
        // Because of the extra, finishing the guide also opens the disguise-lock screen.
        Intent intent = new Intent(app, DisguiseLockGuideActivity.class).putExtra("should_open_disguise_lock_after_done", true);
        DisguiseLockGuideActivity guide = Robolectric.buildActivity(DisguiseLockGuideActivity.class, intent).setup().get();
        assertFalse(AppLockConfig.isDisguiseLockGuideShown(app));

        guide.findViewById(R.id.bl).performLongClick();

        assertTrue(AppLockConfig.isDisguiseLockGuideShown(app));
        assertEquals(DisguiseLockActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The toast is string a10 formatted with string zp.
        assertEquals(app.getString(R.string.a10, app.getString(R.string.zp)), ShadowToast.getTextOfLatestToast());
        assertTrue(guide.isFinishing());
    }

    /**
     * As the secure browser's bookmarks call it.
     */
    @Test
    public void authenticateAsksForThePatternForAnotherScreen() {
        final List<String> results = new ArrayList<>();
        AuthCallback callback = new AuthCallback() {
            @Override
            public void onAuthSuccess() {
                results.add("success");
            }

            @Override
            public void onAuthFailed() {
                results.add("failed");
            }

            @Override
            public void onError(int errorCode) {
                results.add("error " + errorCode);
            }
        };
        assertTrue(AppLockManager.getInstance(app).isLockEnabled());
        AppLockManager.getInstance(app).authenticate(callback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // With no package name extra, the lock screen guards another screen instead of an app.
        assertNull(intent.getStringExtra("package_name"));
        AppLockingActivity activity = Robolectric.buildActivity(AppLockingActivity.class, intent).setup().get();
        PatternLockViewFixed patternView = activity.findViewById(R.id.mq);

        // The first, wrong pattern reports failure and the right one reports success, in that
        // order. Because no package is involved, no unlock event is posted.
        AppLockSetupTest.draw(patternView, 3, 4, 5, 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppLockSetupTest.draw(patternView, 0, 1, 2, 5);
        assertEquals("[failed, success]", results.toString());
        assertTrue(activity.isFinishing());
        assertTrue(unlocked.isEmpty());

        // With the password cleared, authenticate calls onError(1) straight away.
        AppLockPreferences.getInstance(app).setPassword(null);
        AppLockManager.getInstance(app).authenticate(callback);
        assertEquals("[failed, success, error 1]", results.toString());
    }

    @Test
    public void cancelledAuthenticationClosesTheLockScreen() {
        AppLockManager.getInstance(app).authenticate(new AuthCallback() {
            @Override
            public void onAuthSuccess() {
                // Throwing here means the late success result after cancelling must never reach
                // this callback.
                throw new AssertionError();
            }

            @Override
            public void onAuthFailed() {
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        AppLockingActivity activity = Robolectric.buildActivity(AppLockingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Cancelling must finish the lock screen once the main looper runs.
        AppLockManager.getInstance(app).cancelAuthentication();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // A result arriving after the cancel must be dropped, or onAuthSuccess throws and fails
        // the test.
        AppLockManager.getInstance(app).onAuthenticationResult(true);
    }
}
