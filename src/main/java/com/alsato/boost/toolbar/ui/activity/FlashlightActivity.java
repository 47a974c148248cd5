/*
 * Shows a full-screen flashlight switch and toggles the camera light on launch, on each new intent
 * and on each tap of the image. The light controller is chosen by API level, and after each toggle
 * the new state goes to the image, a short vibration and an EventBus ToolbarState event that the
 * toolbar service uses for its flashlight icon. Destroying the activity turns the light off if it
 * is on.
 */
package com.alsato.boost.toolbar.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.alsato.boost.R;
import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.toolbar.business.flashlight.BaseFlashlight;
import com.alsato.boost.toolbar.business.flashlight.Camera2Flashlight;
import com.alsato.boost.toolbar.business.flashlight.CameraFlashlight;
import com.alsato.boost.toolbar.model.ToolbarState;
import com.welvelix.common.Logger2;

import org.greenrobot.eventbus.EventBus;

public class FlashlightActivity extends FinishOnStopActivity implements View.OnClickListener {

    private static final Logger2 LOG = Logger2.createLogger(FlashlightActivity.class);

    private ImageView flashlightImage;
    private BaseFlashlight flashlightController;
    private Vibrator vibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setStatusBarColor(getResources().getColor(R.color.aq));
        }

        flashlightImage = findViewById(R.id.hx);
        flashlightImage.setOnClickListener(this);

        // Log
        EnterEventLogger.logEnter("flashlight", "Toolbar");

        // Below API 23 the older camera controller is used; from 23 on, the Camera2-based one.
        if (Build.VERSION.SDK_INT < 23) {
            flashlightController = new CameraFlashlight(this);
        } else {
            flashlightController = new Camera2Flashlight(this);
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Only a fresh launch toggles; when the activity is recreated with saved state, the light
        // is left as it is so it is not flipped twice.
        if (savedInstanceState == null) {
            toggleFlashlight();
        }
    }

    @Override
    public void onDestroy() {
        // Toggling here switches the light off, since it is on; without this the light would stay
        // lit after the activity is gone.
        if (flashlightController.isSupported() && flashlightController.isOn()) {
            // Turn off flashlight
            toggleFlashlight();
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Launching the activity again while it is running flips the light instead of re-running
        // onCreate.
        toggleFlashlight();
    }

    // Click Listener
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hx) {
            // On image click
            toggleFlashlight();
        }
    }

    /**
     * Without flash hardware nothing changes: no image update, no vibration and no event.
     */
    private void toggleFlashlight() {
        boolean hasFlashLight = flashlightController.isSupported();
        if (hasFlashLight) {
            flashlightController.toggle();
            // Update ui
            final boolean isOn = flashlightController.isOn();
            if (isOn){
                // Vibrates for 200 ms only when the light turns on, not when it turns off.
                vibrator.vibrate(200);
            }
            flashlightImage.setImageResource(isOn ? R.drawable.nl : R.drawable.nk);
            EventBus.getDefault().post(new ToolbarState(isOn));
        } else {
            LOG.info("No flashlight");
        }
    }
}
