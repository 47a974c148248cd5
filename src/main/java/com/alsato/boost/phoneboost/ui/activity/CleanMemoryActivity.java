/*
 * Starts the boost through the presenter on first creation, with the app list taken from DataCache
 * only when the launching intent says a list was stored there. The boost result and the end of the
 * boosting animation can arrive in either order. The boosted and animationEnded flags make
 * showResult run once both have happened. showResult shows the summary and scales in the icon,
 * then after half a second shows an interstitial or goes straight to the result fragment.
 * onPostResume brings up the fragment on returning from the interstitial.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.main.business.MainNavigator;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.util.SizeFormatter;

import java.util.List;

/**
 * Kills the background processes of the given apps (of all running apps when none are given)
 * while the boosting animation plays, then shows the task result.
 */
@PresenterBinding(CleanMemoryPresenter.class)
public class CleanMemoryActivity extends BaseAdActivity<CleanMemoryContract.Presenter>
        implements CleanMemoryContract.View, PhoneBoostingView.PhoneBoostingListener {
    /**
     * The app list travels through DataCache under this key. The intent carries only the
     * EXTRA_HAS_APPS flag.
     */
    private static final String KEY_APPS = "clean_memory://apps";
    private static final String EXTRA_HAS_APPS = "has_apps";

    private PhoneBoostingView boostingView;
    private ImageView resultIconView;
    private TextView titleView;

    private TaskResultInfo taskResult;
    /**
     * One card serves both the native ad check in onCreate and the result fragment.
     */
    private ResultCardInfo taskResultCard = new ResultCardInfo("MemoryBoostTaskResultTopCard");

    private boolean animationEnded = false;
    private boolean boosted = false;
    private long freedMemory;
    private int boostedCount;

    public static void start(Activity activity, List<RunningApp> apps) {
        start(activity, apps, false);
    }

    /**
     * With scan set, or without apps, the screen scans the running apps itself.
     */
    public static void start(Activity activity, List<RunningApp> apps, boolean scan) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        // With scan set or a null list, nothing is cached and the flag stays unset, so onCreate
        // hands null to the presenter.
        if (!scan && apps != null) {
            DataCache.getInstance().put(KEY_APPS, apps);
            intent.putExtra(EXTRA_HAS_APPS, true);
        }
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneboost_clean_memory);

        boostingView = findViewById(R.id.mv);
        resultIconView = findViewById(R.id.ip);
        titleView = findViewById(R.id.xq);
        boostingView.setPhoneBoostingViewListener(this);

        loadInterstitialAd("MemoryBoostTaskResultInterstitial");
        MvpAdManager.isNativeAdLoaded(this, taskResultCard.adPresenterStr);

        // Only on first creation, so an activity recreated with saved state does not start a
        // second boost.
        if (savedInstanceState == null) {
            // Without the flag, any list left in DataCache by an earlier start is ignored.
            List<RunningApp> apps = getIntent().getBooleanExtra(EXTRA_HAS_APPS, false)
                    ? (List<RunningApp>) DataCache.getInstance().get(KEY_APPS) : null;
            presenterDelegate.getPresenter().boostApps(apps);
        }

        MainNavigator.getInstance(this).markFeatureUsed(1);
    }

    @Override
    public void onDestroy() {
        // The animation is stopped before the views are torn down.
        boostingView.stopBoostingAnimation();
        super.onDestroy();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Back from the interstitial: the result page follows.
        if (consumeAdShowPending()) {
            showResultFragment(2, taskResult, taskResultCard, resultIconView);
        }
    }

    @Override
    public final void showBoostStart() {
        titleView.setText(R.string.phoneboost_boosting);
        boostingView.startBoostingAnimation();
    }

    @Override
    public final void showBoostResult(long freedMemory, int count) {
        // Kept until the animation ends, when showResult reads them.
        this.freedMemory = freedMemory;
        boostedCount = count;
        boosted = true;
        // If the animation is still running, onBoostingAnimationEnd shows the result instead.
        if (animationEnded) {
            showResult();
        }
    }

    @Override
    public final void onBoostingAnimationEnd() {
        animationEnded = true;
        if (boosted) {
            showResult();
        }
    }

    private void showResult() {
        // With 3 apps killed the summary gives the formatted freed size. With 0 apps it gives the
        // healthy text, whatever freedMemory holds.
        String resultSummary = boostedCount > 0
                ? getString(R.string.phoneboost_freed, SizeFormatter.formatSize(freedMemory))
                : getString(R.string.phoneboost_healthy);
        taskResult = new TaskResultInfo(getString(R.string.phoneboost_title), resultSummary);
        titleView.setText(resultSummary);

        boostingView.setVisibility(View.GONE);
        // The icon starts at scale 0 and grows to full size over 500 ms.
        resultIconView.setScaleX(0);
        resultIconView.setScaleY(0);
        resultIconView.setVisibility(View.VISIBLE);
        resultIconView.animate().scaleX(1).scaleY(1).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                // After a further 500 ms the ad or the result page follows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed during the two delays.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // When no interstitial is shown, the result fragment is shown directly.
                        if (!showInterstitialAd()) {
                            showResultFragment(2, taskResult, taskResultCard, resultIconView);
                        }
                    }
                }, 500);
            }
        });
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
