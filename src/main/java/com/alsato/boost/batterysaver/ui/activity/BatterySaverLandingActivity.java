/*
 * Shows a scanning screen with a rotating image and animated loading dots, may start a background
 * app-load task, and then moves on to another screen. A delayed runnable opens
 * BatterySaverMainActivity after 4 seconds. If the load finishes with an empty list, the listener
 * cancels that runnable and opens HibernateAppActivity without hibernation 1.5 seconds later
 * instead. Both paths share the handler created in onCreate, and onDestroy clears it and cancels
 * both animators. On Android O and later the scan runs only with usage permission, so without it
 * the 4-second timeout is the only way forward.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.business.AppLoadTask;
import com.alsato.boost.batterysaver.business.BatterySaverSettings;
import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.networkanalysis.ui.view.CircleGradientView;
import com.welvelix.common.TaskExecutor;

import java.util.List;
import java.util.Set;

public class BatterySaverLandingActivity extends FinishOnStopActivity {
    /**
     * Every frame is exactly five characters wide, so the status text keeps the same length as the
     * dots change.
     */
    static final String[] loadingDotFrames = {"     ", ".    ", ". .  ", ". . ."};
    private Handler handler;
    private ImageView rotatingImage;
    TextView statusText;
    private ObjectAnimator rotationAnimator;
    private ValueAnimator dotsAnimator;

    private final Runnable navigateToMainRunnable = new Runnable() {
        @Override
        public final void run() {
            // Skips navigation if the activity is already finishing, so no screen opens after it
            // has closed.
            if (isFinishing()) return;
            final Intent intent = new Intent(BatterySaverLandingActivity.this, BatterySaverMainActivity.class);
            startActivity(intent);
            // Finishing removes the landing screen from the back stack, so Back from the main
            // screen does not return here.
            finish();
        }
    };

    private final AppLoadTask.LoadResultListener checkListener = new AppLoadTask.LoadResultListener() {
        @Override
        public final void onLoadComplete(List<BatterySaverAppInfo> allApps, Set<BatterySaverAppInfo> autoAppsToHibernate) {
            // Only an empty result changes the route. Any non-empty result is ignored here, and
            // the pending 4-second runnable still opens the main screen.
            if (CollectionUtils.isEmpty(allApps)) {
                // Drops the pending main-screen navigation so that only one screen is opened for
                // this activity.
                handler.removeCallbacks(navigateToMainRunnable);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        HibernateAppActivity.startWithoutHibernate(BatterySaverLandingActivity.this);
                        finish();
                    }
                }, 1500);
            }
        }

        @Override
        public final void onLoadStart() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);
        handler = new Handler();

        rotatingImage = findViewById(R.id.j1);
        statusText = findViewById(R.id.uq);
        ((CircleGradientView) findViewById(R.id.yr)).setShudWave(false);

        // The scan time is recorded even when the permission check below stops the scan from
        // starting.
        BatterySaverSettings.recordScanTime(this, System.currentTimeMillis());
        // Below O the scan always starts; from O on it starts only when usage access has been
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startScanTask();
        } else if (PermissionGuideHelper.isUsagePermissionGranted(this)) {
            startScanTask();
        }

        // Make sure to navigate to main page even we can't scan app list in time
        handler.postDelayed(navigateToMainRunnable, 4000);

        // Rotate the image
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        // One full turn takes 2000 ms and repeats forever; the linear interpolator keeps the speed
        // constant, with no easing at each turn.
        rotationAnimator = ObjectAnimator.ofFloat(rotatingImage, View.ROTATION, 0f, 360f);
        rotationAnimator.setDuration(2000L);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();

        // ofInt(0, 4) over 2000 ms yields 0 to 4; 4 % 4 = 0 wraps to the blank frame, and a value
        // of 2 shows ". .  " after the base text.
        if (dotsAnimator == null) {
            dotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000L);
            dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int current = (int) animation.getAnimatedValue();
                    // The base string is fetched again on every animation frame and has the dot
                    // frame appended.
                    String baseText = getString(R.string.hd);
                    String dotStr = loadingDotFrames[current % loadingDotFrames.length];
                    String loadingText = baseText + dotStr;
                    statusText.setText(loadingText);
                }
            });
        }
        dotsAnimator.start();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending navigation so it does not start another screen after this activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);

        // Cancelling stops the infinite repeat so the animator no longer updates the view after
        // the activity is gone.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }

        if (dotsAnimator != null) {
            dotsAnimator.cancel();
        }

        super.onDestroy();
    }

    private void startScanTask() {
        // The listener is attached before the task is handed to the executor, so completion
        // reports reach checkListener; the task takes no parameters.
        final AppLoadTask task = new AppLoadTask(this);
        task.listener = checkListener;
        TaskExecutor.execute(task, new Void[0]);
    }
}
