/*
 * Drives RuntimePermissionHelper under Robolectric. A registered helper asks for the camera
 * permission and starts RuntimePermissionRequestActivity. The test then gives that activity a
 * permission result by hand and idles the main looper so the answer reaches the callback that
 * fills results. One test grants and expects true and a finishing request screen. The other denies
 * and follows on to RuntimePermissionGuideActivity, its dialog, and the settings intent its
 * positive button starts; each test unregisters the helper at its end.
 */
package com.welvelix.common.runtimepermissionguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.alsato.boost.R;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A runtime permission request goes through the request screen and its answer back to the caller,
 * as AppManagerActivity and MainActivity ask for storage and phone permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionHelperTest {
    /**
     * A single permission, so index 0 of the requested permissions and the one-element result
     * arrays below all refer to it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Each callback call appends its granted flag, so a size of 1 shows the answer arrived once
     * and no more.
     */
    private final List<Boolean> results = new ArrayList<>();

    /**
     * Calls requestPermissions, takes the intent the helper started from the application's queue
     * of started activities, and builds that activity with setup(), which takes it through
     * onResume. The last check shows the activity asked the system for the camera permission
     * during those steps.
     */
    private RuntimePermissionRequestActivity request(RuntimePermissionHelper helper) {
        Application app = RuntimeEnvironment.getApplication();
        helper.requestPermissions(PERMISSIONS, new RuntimePermissionHelper.PermissionResultCallback() {
            @Override
            public void onResult(boolean granted) {
                results.add(granted);
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RuntimePermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
        RuntimePermissionRequestActivity activity = Robolectric.buildActivity(RuntimePermissionRequestActivity.class, intent).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        return activity;
    }

    @Test
    public void grantedRequestReachesTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        RuntimePermissionHelper helper = new RuntimePermissionHelper(app, R.string.app_name);
        helper.register();
        assertFalse(helper.hasPermissions(PERMISSIONS));

        RuntimePermissionRequestActivity activity = request(helper);
        // The shadow's granted set has to change as well as the result array, because
        // hasPermissions is asserted against the real permission state afterwards.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Robolectric does not answer a permission request by itself, so the test calls the
        // callback with the request code the activity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs what was posted to the main looper, so the callback and finish happen before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertTrue(activity.isFinishing());
        assertTrue(helper.hasPermissions(PERMISSIONS));
        helper.unregister();
    }

    @Test
    public void deniedForGoodOpensTheSettingsGuide() {
        Application app = RuntimeEnvironment.getApplication();
        RuntimePermissionHelper helper = new RuntimePermissionHelper(app, R.string.app_name);
        helper.register();

        RuntimePermissionRequestActivity activity = request(helper);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse(results.get(0));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuntimePermissionGuideActivity.class.getName(), guide.getComponent().getClassName());

        RuntimePermissionGuideActivity guideActivity = Robolectric.buildActivity(RuntimePermissionGuideActivity.class, guide).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message equals the string resource passed to the helper's constructor.
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getMessage().toString());
        // Empties the queue of started activities so the next intent read is the one the positive
        // button starts, not one left from earlier steps.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The app's own details page, addressed by a package: URI built from the package name.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        helper.unregister();
    }
}
