/*
 * Plays a short boosting animation for one GameApp and then launches that game. start() packs the
 * app into the intent as an extra, and onCreate reads it back, finishing at once if it is absent.
 * It then starts three animators: an endless spin on iconImage, an endless shake on the game icon,
 * and a two-second progress run that updates the percentage text and fades the icon in. When the
 * progress run ends, the spin and shake stop, the game's component is launched, and the activity
 * finishes 1.5 seconds later. If the launch throws, a ClearGameAppsTask is run for that one app
 * instead.
 */
package com.alsato.boost.gameboost.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.gameboost.business.asynctask.ClearGameAppsTask;
import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class GameBoostAnimActivity extends FinishOnStopActivity {

    static final Logger2 logger = Logger2.createLogger(GameBoostAnimActivity.class);

    /**
     * Set from the intent extra in onCreate and read again in the animation-end callback to build
     * the launch component and the toast text.
     */
    GameApp gameApp;
    Handler handler;
    /**
     * Held so onDestroy can cancel the removal task and detach its listener.
     */
    ClearGameAppsTask clearTask;

    private ImageView iconImage;
    ImageView gameIcon;
    TextView progressText;
    private AnimatorSet shakeAnimator;
    private ObjectAnimator rotateAnimator;
    private ValueAnimator progressAnimator;

    public static void start(Context context, GameApp gameApp) {
        Intent intent = new Intent(context, GameBoostAnimActivity.class);
        // The same key is read back with getParcelableExtra in onCreate.
        intent.putExtra("start_game_app", gameApp);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bi);

        gameApp = getIntent().getParcelableExtra("start_game_app");
        if (gameApp == null) {
            finish();
            return;
        }

        iconImage = findViewById(R.id.j1);
        gameIcon = findViewById(R.id.gu);
        progressText = findViewById(R.id.we);

        Glide.with(this).load(gameApp).into(gameIcon);

        // Created on the thread running onCreate, so its delayed posts (the toast and the finish)
        // run on the UI thread.
        handler = new Handler();

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ObjectAnimator.ofFloat(iconImage, View.ROTATION, 0.0f, 360.0f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();

        shakeAnimator = new AnimatorSet();
        // Each axis runs through its own sequence of pixel offsets. Both animators repeat forever
        // and share the 500 ms set duration, so the icon jitters until stopShakeAnimation cancels
        // it.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(gameIcon, View.TRANSLATION_X, 0.0f, 8.0f, -8.0f, 4.0f, -3.0f, 4.0f);
        xAnim.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(gameIcon, View.TRANSLATION_Y, 0.0f, 8.0f, 4.0f, -6.0f, 5.0f, -4.0f);
        yAnim.setRepeatCount(ObjectAnimator.INFINITE);
        shakeAnimator.playTogether(xAnim, yAnim);
        shakeAnimator.setDuration(500);
        shakeAnimator.start();

        progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();
                // Truncates rather than rounds: a value of 0.375 gives (int) 37.5 = 37 and the
                // text "37%".
                String progressString = String.valueOf((int) (progress * 100)) + "%";
                progressText.setText(progressString);
                // Alpha rises from 0 to 255 with the fraction, so the icon fades in; at fraction
                // 0.5 the alpha is (int) 127.5 = 127.
                gameIcon.setImageAlpha((int) (valueAnimator.getAnimatedFraction() * 255));
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Skips the launch when the activity is already finishing through another path.
                if (isFinishing()) {
                    return;
                }

                stopShakeAnimation();
                stopRotateAnimation();
                if (gameApp == null) {
                    finish();
                    return;
                }

                Intent intent = new Intent();
                // Targets the game's exact activity by package and class name; the NEW_TASK flag
                // starts it in its own task.
                intent.setComponent(new ComponentName(gameApp.packageName, gameApp.className));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                    // On success, a toast naming the game is shown 500 ms after the launch
                    // request, through the handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GameBoostAnimActivity.this, getString(R.string.a12, gameApp.getAppName(GameBoostAnimActivity.this)), Toast.LENGTH_LONG).show();
                        }
                    }, 500);
                } catch (Exception appEx) {
                    // 游戏无法启动时，将其从游戏列表中移除
                    final GameApp gameApp1 = gameApp;
                    // The removal task takes a list, so the single failing app is wrapped in a
                    // one-element list. gameApp1 is the final local captured by the listener
                    // below.
                    List<GameApp> gameApps = new ArrayList<>();
                    gameApps.add(gameApp1);
                    clearTask = new ClearGameAppsTask(GameBoostAnimActivity.this, gameApps);
                    clearTask.listener = new ClearGameAppsTask.OnRemoveCompleteListener() {
                        @Override
                        public void onRemoveComplete() {
                            logger.debug("==> onRemoveComplete " + gameApp1.packageName);
                        }
                    };
                    // Runs the removal asynchronously; its completion callback only logs the
                    // package name.
                    TaskExecutor.execute(clearTask, new Void[0]);
                    logger.error("Failed to open game, e: ", appEx);
                }

                // Reached whether or not the launch succeeded, so the activity finishes 1.5
                // seconds after the progress run ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }
        });
        progressAnimator.setDuration(2000);
        progressAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // Animators are stopped before finishing so the progress-end callback cannot launch the
        // game after the user backs out.
        stopAnimations();
        finish();
    }

    @Override
    public void onDestroy() {
        stopAnimations();
        // Cancels the pending removal and drops its listener so no callback runs against a
        // destroyed activity.
        if (clearTask != null) {
            clearTask.cancel(true);
            clearTask.listener = null;
            clearTask = null;
        }
        super.onDestroy();
    }

    private void stopAnimations() {
        stopRotateAnimation();
        stopShakeAnimation();
        stopProgressAnimation();
    }

    final void stopShakeAnimation() {
        if (shakeAnimator != null) {
            shakeAnimator.removeAllListeners();
            shakeAnimator.cancel();
        }
    }

    final void stopRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
    }

    private void stopProgressAnimation() {
        if (progressAnimator != null) {
            // Listeners are removed before cancel because cancelling also ends the animator.
            // Without this, onAnimationEnd would fire and launch the game.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
    }
}
