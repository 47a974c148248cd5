/*
 * setUp starts a plain Activity, points AppGlobals.applicationContext at it and adds a tracker
 * that records each event as its name followed by its parameter map. Each test starts a guide,
 * checks the settings intent it opened, then advances the main looper to the delayed report and
 * checks the recorded events.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.welvelix.common.AppGlobals;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.track.tracker.BaseTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The permission guides: each opens its system screen, and a minute later the grant result is
 * sent as "PermissionGrant" (plus "PermissionGrantFailDevice" when it was not granted).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideHelperTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        AppGlobals.applicationContext = activity.getApplicationContext();
        // String concatenation uses the map's toString, so an event reads like
        // "PermissionGrant{Usage=true}".
        AnalyticsTracker.getInstance().addTracker(new BaseTracker(activity) {
            @Override
            public void sendEvent(String eventName, Map<String, String> params) {
                events.add(eventName + params);
            }
        });
    }

    private void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app-op for this app's uid and package through the AppOpsManager
        // shadow.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void usageGuideOpensSettingsAndReportsTheGrantAMinuteLater() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionGuideHelper.isUsagePermissionGranted(activity));

        PermissionGuideHelper.guideUsagePermission(activity);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Access is granted after the guide starts; the report still says true, so the state is
        // read when the report fires.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // 59 seconds pass with no event and one more second brings exactly one, so the report
        // fires at 60 seconds.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(events.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, events.size());
        assertEquals("PermissionGrant{Usage=true}", events.get(0));
        assertTrue(PermissionGuideHelper.isUsagePermissionGranted(activity));
    }

    @Test
    public void overlayGuideReportsTheOverlayStateAndTheDeviceWhenDenied() {
        PermissionGuideHelper.guideOverlayPermission(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // No overlay grant is set in this test, so the report says false and a second, device
        // event follows; only that event's prefix is checked.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2, events.size());
        assertEquals("PermissionGrant{Overlay=false}", events.get(0));
        assertTrue(events.get(1).startsWith("PermissionGrantFailDevice{Overlay="));
    }
}
