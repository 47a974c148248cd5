/*
 * Runs the CPU cooler screen, from a first temperature reading and scan animation to a colour
 * change and a result icon, then hands off to an interstitial ad or the result fragment. onCreate
 * stores the entry time, paints the window in the danger colours and starts loading ads. On a
 * fresh launch it asks the bound presenter to start cooling, and the presenter calls back
 * showTemperature, showScanning, and then either animateCoolDown or showNoTemperature. Both of
 * those end in showResult, which fills taskResult and resultIconView for the hand-off here and in
 * onPostResume. The animating flag blocks back presses from the start of the icon animation until
 * 500 ms after it ends.
 */
package com.alsato.boost.cpucooler.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.FeatureLaunchTracker;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.cpucooler.CpuCoolerSettings;
import com.alsato.boost.cpucooler.ui.contract.CpuCoolerContract;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.main.business.MainNavigator;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;

/**
 * The annotation names CpuCoolerPresenter as the presenter type, and presenterDelegate in onCreate
 * hands back that presenter.
 */
@PresenterBinding(value = CpuCoolerPresenter.class)
public class CpuCoolerActivity extends BaseAdActivity<CpuCoolerContract.CpuCoolerPresenterContract>
        implements CpuCoolerContract.CpuCoolerViewContract {
    private ColorfulBgView bgView;
    private ScanAnimationView scanView;
    private TextView titleView;
    private TextView temperatureView;

    /**
     * Stays null until showResult runs; the delayed runnable and onPostResume both pass it to the
     * result fragment.
     */
    private TaskResultInfo taskResult;
    /**
     * Its adPresenterStr is checked with MvpAdManager in onCreate, so the native ad for the result
     * card can be looked up before the result is shown.
     */
    private ResultCardInfo taskResultCard = new ResultCardInfo("CpuCoolerTaskResultTopCard");
    private ImageView resultIconView;

    // To prevent quick back key click
    private boolean animating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b9);

        // Stores the time of entering this screen in CpuCoolerSettings as milliseconds since the
        // epoch.
        CpuCoolerSettings.setLastEnterTime(this, System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the window draw the system bar backgrounds so the status bar color can be set
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        bgView = findViewById(R.id.af);
        titleView = findViewById(R.id.xq);
        scanView = findViewById(R.id.d_);
        temperatureView = findViewById(R.id.xk);

        // colorTwo of the danger scheme goes on the status bar and on both ends of the background,
        // so the screen starts in the colour that animateCoolDown later blends away from.
        MemoryColorManager.ColorScheme dangerColor = MemoryColorManager.getInstance(this).mDangerMemColors;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(dangerColor.colorTwo);
        }
        bgView.setColors(dangerColor.colorTwo, dangerColor.colorTwo);

        // Ads are requested this early so they can be ready once the result animation finishes
        // several seconds later.
        loadInterstitialAd("CpuCoolerTaskResultInterstitial");
        MvpAdManager.isNativeAdLoaded(this, taskResultCard.adPresenterStr);

        // After a re-creation savedInstanceState is non-null, so the launch is not counted again
        // and cooling does not start a second time.
        if (savedInstanceState == null) {
            FeatureLaunchTracker.getInstance().onFeatureLaunched();
            presenterDelegate.getPresenter().startCooling();
        }

        MainNavigator.getInstance(this).markFeatureUsed(2);
    }

    @Override
    public void onDestroy() {
        // scanView is null only if onCreate did not reach its lookup; cancelling stops the scan
        // animation from outliving the screen.
        if (scanView != null) {
            scanView.cancelAnimation();
        }

        super.onDestroy();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // When consumeAdShowPending returns true, the result fragment opens 500 ms later with the
        // same mode 3, result and icon that showResult prepared.
        if (consumeAdShowPending()) {
            showResultFragmentDelayed(3, taskResult,
                    taskResultCard, resultIconView, 500);
        }
    }

    /**
     * While animating is true the press is dropped, so the user cannot leave between the icon
     * appearing and the delayed hand-off.
     */
    @Override
    public void onBackPressed() {
        // return directly
        if (animating) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public final void showTemperature(float celsiusValue) {
        // Called once with the first reading from startCooling, and again for each
        // CpuTemperatureUpdateEvent the presenter receives.
        temperatureView.setText(CommonUtils.formatTemperature(this, celsiusValue));
    }

    @Override
    public final void showScanning() {
        // Triggered by the task's onPreRun through the presenter's listener, before the background
        // read starts.
        titleView.setText(R.string.fi);
        scanView.startAnimation();
    }

    @Override
    public final void animateCoolDown(final float cooledTemperature) {
        MemoryColorManager.ColorScheme fromColor = MemoryColorManager.getInstance(this).mDangerMemColors;
        final MemoryColorManager.ColorScheme toColor = MemoryColorManager.getInstance(this).mSafeMemColors;

        // Blends the danger colorTwo into the safe colorTwo linearly over 4000 ms; at 2000 ms each
        // ARGB channel sits halfway between the two colours.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor.colorTwo, toColor.colorTwo);
        colorAnimator.setDuration(4000);
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int blendColor = (int) animation.getAnimatedValue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(blendColor);
                }
                bgView.setColors(blendColor, blendColor);
            }
        });
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // The result appears only once the colour change has finished, and it carries the
                // temperature from the background task into the summary as a delta.
                showResult(false, cooledTemperature);
            }
        });
        colorAnimator.start();
    }

    @Override
    public final void showNoTemperature() {
        // Do not cool down, just show "perfect" result
        MemoryColorManager.ColorScheme toColor = MemoryColorManager.getInstance(this).mSafeMemColors;
        // With nothing to cool, the screen jumps straight to the safe colours without animating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(toColor.colorTwo);
        }
        bgView.setColors(toColor.colorTwo, toColor.colorTwo);

        // The perfect branch of showResult ignores the temperature, so 0 is only a filler.
        showResult(true, 0);
    }

    private void showResult(boolean perfect, float cooledTemperature) {
        // Scanning stops and its view is removed before the result takes its place.
        scanView.cancelAnimation();
        scanView.setVisibility(View.GONE);

        long iconScaleInDuration;
        String resultSummary;
        // A cooled result shows the formatted temperature delta and a 500 ms icon pop-in; a
        // perfect result shows a fixed text, hides the temperature and takes 700 ms.
        if (!perfect) {
            resultSummary = getString(R.string.xy, CommonUtils.formatTemperatureDelta(this, cooledTemperature));
            iconScaleInDuration = 500;
        } else {
            resultSummary = getString(R.string.xz);
            iconScaleInDuration = 700;

            temperatureView.setVisibility(View.GONE);
        }

        // Built here and then reused both by the direct fragment call below and by onPostResume.
        taskResult = new TaskResultInfo(getString(R.string.zh), resultSummary);
        titleView.setText(resultSummary);

        resultIconView = findViewById(R.id.ip);
        resultIconView.setVisibility(View.VISIBLE);

        // Grows the icon uniformly from nothing to full size.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float scaleValue = (float) animation.getAnimatedValue();
                resultIconView.setScaleX(scaleValue);
                resultIconView.setScaleY(scaleValue);
            }
        });
        scaleAnimator.setDuration(iconScaleInDuration);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                // Back presses are blocked from the first frame of the icon animation.
                animating = true;
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // Waits a further 500 ms after the icon reaches full size; the Handler uses the
                // looper of the thread that creates it, here the one running the animator
                // callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        animating = false;

                        // animating is cleared first, so back still works if the screen finished
                        // during the wait; in that case neither the ad nor the fragment is shown.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }

                        // The result fragment opens here directly only when no interstitial was
                        // shown.
                        boolean showed = showInterstitialAd();
                        if (!showed) {
                            showResultFragment(3, taskResult,
                                    taskResultCard, resultIconView);
                        }
                    }
                }, 500);
            }
        });
        scaleAnimator.start();
    }

    @Override
    public final Context getContext() {
        // Gives the presenter this activity as the context for CpuCoolerManager and the
        // temperature task.
        return this;
    }
}
