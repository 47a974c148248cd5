/*
 * Drives the HibernateManager force-stop flow through FCAccessibilityService. forceStop opens the
 * app's details page. The Settings windows fed to the service must then get the Force stop button
 * and the OK confirmation clicked, after which the listener reports the package as stopped. A page
 * that never answers is given up after the looper idles, with false reported, and a disabled Force
 * stop button counts as already stopped. Callbacks are collected as strings, so each test compares
 * the whole sequence in one assertion.
 */
package com.alsato.boost.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alsato.boost.batterysaver.core.HibernateManager;
import com.alsato.boost.main.service.FCAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCAccessibilityServiceTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Stores each callback as package name plus the flag, for example "com.example.music true".
     * One toString comparison then checks the order and the count of callbacks.
     */
    private final HibernateManager.HibernateListener listener = (packageName, stopped) -> results.add(packageName + " " + stopped);
    private Application app;
    private HibernateManager manager;
    private FCAccessibilityService service;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Clears the singletons before getInstance, so the manager is created with this test's
        // application.
        BatterySaverTestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        manager = HibernateManager.getInstance(app);
        service = Robolectric.setupService(FCAccessibilityService.class);
    }

    @After
    public void tearDown() {
        manager.cancel();
    }

    @Test
    public void forceStopsOnTheAppInfoPageOnlyAndGivesUpAPageThatDoesNotAnswer() {
        manager.forceStop("com.example.music", listener);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.example.music", page.getDataString());

        // Another app's window and a page without the button are passed over.
        AccessibilityNodeInfo otherButton = BatterySaverTestApps.button("Force stop", null);
        // Same button text, but the event's package is changed away from com.android.settings. The
        // service has to reject this window on the package alone.
        AccessibilityEvent otherApp = BatterySaverTestApps.settingsPage(otherButton);
        otherApp.setPackageName("com.example.other");
        service.onAccessibilityEvent(otherApp);
        // A Settings page whose only button reads Uninstall. The assertion below checks only that
        // otherButton received no action.
        service.onAccessibilityEvent(BatterySaverTestApps.settingsPage(BatterySaverTestApps.button("Uninstall", null)));
        assertTrue(shadowOf(otherButton).getPerformedActions().isEmpty());

        AccessibilityNodeInfo forceStop = BatterySaverTestApps.button("Force stop", null);
        service.onAccessibilityEvent(BatterySaverTestApps.settingsPage(forceStop));
        // The confirmation button is matched by the view id android:id/button1, the positive
        // button of a platform alert dialog, as well as by its text OK.
        AccessibilityNodeInfo ok = BatterySaverTestApps.button("OK", "android:id/button1");
        service.onAccessibilityEvent(BatterySaverTestApps.settingsPage(ok));

        // Each of the two buttons must have received exactly one ACTION_CLICK, and the listener
        // must have fired once with true.
        assertEquals("[" + AccessibilityNodeInfo.ACTION_CLICK + "]", shadowOf(forceStop).getPerformedActions().toString());
        assertEquals("[" + AccessibilityNodeInfo.ACTION_CLICK + "]", shadowOf(ok).getPerformedActions().toString());
        assertEquals("[com.example.music true]", results.toString());

        // No window is sent for chat. Idling the main looper for 8 seconds runs the manager's
        // delayed work, and the listener reports chat as false after the earlier music result.
        manager.forceStop("com.example.chat", listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("[com.example.music true, com.example.chat false]", results.toString());
    }

    @Test
    public void aDisabledForceStopButtonMeansTheAppIsAlreadyStopped() {
        manager.forceStop("com.example.music", listener);
        AccessibilityNodeInfo forceStop = BatterySaverTestApps.button("Force stop", null);
        // The button is not clicked, yet the listener still reports true.
        forceStop.setEnabled(false);

        service.onAccessibilityEvent(BatterySaverTestApps.settingsPage(forceStop));

        assertTrue(shadowOf(forceStop).getPerformedActions().isEmpty());
        assertEquals("[com.example.music true]", results.toString());
    }
}
