/*
 * Checks the flashlight screen against a camera added to Robolectric's CameraManager, and checks
 * the upgrade step that carries the toolbar settings over from the old preference keys. Before
 * each test the instance registers on the default EventBus and collects every ToolbarState it
 * receives, so the flashlight test can check the order of states the toolbar is told about. The
 * upgrade test writes the old keys into the main preferences file and calls
 * UpgradeInitializer.onUpgrade with an earlier version.
 */
package com.alsato.boost.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.ImageView;

import com.alsato.boost.R;
import com.alsato.boost.application.startup.UpgradeInitializer;
import com.alsato.boost.toolbar.model.ToolbarState;
import com.alsato.boost.toolbar.ui.activity.FlashlightActivity;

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
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification toolbar's flashlight and settings migration.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    private Application context;
    /**
     * Holds ToolbarState values in the order they arrive; JUnit creates a new instance per test,
     * so each test starts with an empty list.
     */
    private final List<Boolean> flashlightStates = new ArrayList<>();

    /**
     * EventBus calls this for each ToolbarState posted while this instance is registered.
     */
    @Subscribe
    public void onFlashlightStateUpdate(ToolbarState state) {
        flashlightStates.add(state.enabled);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered after each test so the default bus, which outlives the test, keeps no
        // reference to this instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives the shadow CameraManager one back-facing camera, id 0, that has a flash, so a torch
     * can be found and switched. It is package visible so other tests here can reuse it.
     */
    static void addBackCameraWithFlash(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOffAndTellsTheToolbar() {
        addBackCameraWithFlash(context);
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        ImageView image = controller.get().findViewById(R.id.hx);
        // Setting up the activity turns the torch on at once and shows drawable nl; the click then
        // turns it off and shows nk.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.nl, shadowOf(image.getDrawable()).getCreatedFromResId());

        image.performClick();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.nk, shadowOf(image.getDrawable()).getCreatedFromResId());

        // A new intent to the running activity turns the torch back on, and destroying the
        // activity turns it off. Each of the four changes posts one ToolbarState: true, false,
        // true, false.
        controller.newIntent(new android.content.Intent(context, FlashlightActivity.class));
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));

        controller.pause().stop().destroy();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals("[true, false, true, false]", flashlightStates.toString());
    }

    @Test
    public void upgradeFromBelow102CarriesTheOldToolbarSwitchOver() {
        // commit writes the old switch and style synchronously, so they are stored before the
        // upgrade reads them.
        context.getSharedPreferences("main", Context.MODE_PRIVATE).edit()
                .putBoolean("notification_toolbar_enabled", false).putInt("notification_toolbar_style", 3).commit();
        // An upgrade from 101, which is below 102, copies the old off switch and style 3 into
        // ToolbarSettings.
        new UpgradeInitializer().onUpgrade(context, 101);
        assertFalse(ToolbarSettings.isEnabled(context));
        assertEquals(3, ToolbarSettings.getTheme(context));

        ToolbarSettings.setEnabled(context, true);
        // From 150 no carry-over runs, so the old false stored above does not overwrite the true
        // just set.
        new UpgradeInitializer().onUpgrade(context, 150);
        assertTrue(ToolbarSettings.isEnabled(context));
    }
}
