package com.welvelix.common.permissionguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.alsato.boost.common.PermissionGuideHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * A special permission through its guide, as the app's PermissionGuideHelper uses it: the guide
 * opens the system screen, and the state is read from the system when asked.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    @Test
    public void overlayGuideOpensSettingsAndStateFollowsTheSystem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionGuideHelper.initialize(activity);
        ShadowSettings.setCanDrawOverlays(false);
        PermissionStateChecker.check(activity);
        assertFalse(PermissionGuideHelper.isOverlayPermissionGranted(activity));

        PermissionGuideHelper.guideOverlayPermission(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        // Granted in the system settings after the guides registered: seen when asked.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionGuideHelper.isOverlayPermissionGranted(activity));
    }
}
