/*
 * Plays a timed boost animation over a list of running apps, then reveals a result icon and moves
 * on to an interstitial ad or a result fragment. start puts the apps in DataCache and launches
 * MainActivity with an action string. onCreate reads the same cache key back and hands the list to
 * the presenter. startScanAnimation chains two animators: a count-up over the app list that builds
 * the result data, then a scale-in of the result icon. The animating flag blocks the back button
 * while the icon animates and for 500 ms after, and onPostResume can show the result again after a
 * pending ad.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.chargemonitor.ui.contract.ChargeBoostContract;
import com.alsato.boost.chargemonitor.ui.presenter.ChargeBoostPresenter;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;

import java.util.Collection;
import java.util.Random;

@PresenterBinding(value = ChargeBoostPresenter.class)
public class ChargeBoostActivity extends BaseAdActivity<ChargeBoostContract.Presenter> implements ChargeBoostContract.View {
    /**
     * The apps travel through the shared DataCache rather than as intent extras, so the key here
     * must match the one onCreate reads; the zero transitions turn off the switch animation.
     */
    public static void start(Activity activity, Collection<RunningApp> apps) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("action_jump_feature_page_charge_boost");
        DataCache.getInstance().put("charge_boost://apps_to_clean", apps);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private TextView titleView;
    private TextView countView;
    private ScanAnimationView scanView;
    /**
     * Set only when onCreate runs without saved state, and startScanAnimation reads its size, so
     * it must be filled before that method runs.
     */
    private Collection<RunningApp> appsToClean;
    private ValueAnimator countAnimator;

    // Fields for result view
    ImageView resultIconView;
    /**
     * Built when the count-up ends and reused by both the immediate result fragment and the
     * delayed one started from onPostResume.
     */
    TaskResultInfo resultData;
    ResultCardInfo resultTopCard = new ResultCardInfo("ChargeBoostTaskResultTopCard");
    /**
     * True from the start of the icon animation until the runnable posted 500 ms after its end
     * runs; onBackPressed ignores presses while it is set.
     */
    boolean animating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);

        titleView = findViewById(R.id.xq);
        scanView = findViewById(R.id.ah);
        countView = findViewById(R.id.wk);

        loadInterstitialAd("ChargeBoostTaskResultInterstitial");

        // When the activity is recreated from saved state, the cache is not read and no boost is
        // started.
        if (savedInstanceState == null) {
            //noinspection unchecked
            appsToClean = (Collection<RunningApp>) DataCache.getInstance()
                    .get("charge_boost://apps_to_clean");

            // A null or empty list ends the activity at once, so the presenter is never handed an
            // empty collection.
            if (appsToClean == null || appsToClean.isEmpty()) {
                finish();
            } else {
                presenterDelegate.getPresenter().startBoost(appsToClean);
            }
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public void onDestroy() {
        if (scanView != null) {
            scanView.cancelAnimation();
        }
        // Listeners are removed before cancel because ValueAnimator.cancel fires onAnimationEnd,
        // which would otherwise start phase 2 on a destroyed activity.
        if (countAnimator != null) {
            countAnimator.removeAllListeners();
            countAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // When the base class reports a pending ad show, the result fragment is shown after 500 ms
        // with the data saved when the count-up ended.
        if (consumeAdShowPending()) {
            showResultFragmentDelayed(9, resultData, resultTopCard, resultIconView, 500);
        }
    }

    @Override
    public void onBackPressed() {
        if (animating) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void startScanAnimation() {
        titleView.setText(R.string.bm);
        scanView.startAnimation();

        // Phase 1
        final ValueAnimator va = ValueAnimator.ofInt(0, appsToClean.size());
        countAnimator = va;
        // nextInt(2000) gives 0 to 1999, so the count runs for 8000 to 9999 ms; for example, 10
        // apps over 9000 ms with a linear interpolator advance about once every 900 ms.
        int mDuration = new Random().nextInt(2000) + 8000; // in millis
        va.setDuration(mDuration);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values from 0 up to the list size, and each one is shown
                // with the total, so the text goes from 0 of n to n of n.
                int step = (Integer) animation.getAnimatedValue();
                countView.setText(getString(R.string.ro,
                        step, appsToClean.size()));
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                scanView.cancelAnimation();
                scanView.setVisibility(View.GONE);

                // The plural form is chosen by the app count, and the same count is passed as the
                // format argument.
                String title = getResources().getQuantityString(R.plurals.g,
                        appsToClean.size(), appsToClean.size());
                resultData = new TaskResultInfo(getString(R.string.cy), title);
                titleView.setText(title);
                countView.setVisibility(View.GONE);

                // Phase 2
                resultIconView = findViewById(R.id.ip);
                resultIconView.setVisibility(View.VISIBLE);
                // Phase 2 scales the icon from 0 to full size over 500 ms with ease-in and
                // ease-out.
                ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                int mDuration = 500; //in millis
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        resultIconView.setScaleX(value);
                        resultIconView.setScaleY(value);
                    }
                });
                va.setDuration(mDuration);
                va.setInterpolator(new AccelerateDecelerateInterpolator());
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // After a further 500 ms the flag is cleared and, unless the activity is
                        // finishing, the interstitial is tried; the result fragment is shown
                        // directly only when showInterstitialAd returns false.
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                animating = false;
                                if (isFinishing()) {
                                    return;
                                }
                                if (!showInterstitialAd()) {
                                    showResultFragment(9, resultData, resultTopCard, resultIconView);
                                }
                            }
                        }, 500);
                    }
                });
                va.start();
            }
        });
        va.start();
    }
}
