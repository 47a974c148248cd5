/*
 * Adds interstitial ad handling and an overlaid task result screen to an MVP activity. A subclass
 * calls loadInterstitialAd with a placement and later calls showInterstitialAd, or lets finish
 * show one. It can then call consumeAdShowPending once to learn that an ad was just shown.
 * showResultFragment adds a TaskResultFragment over the R.id.lg container, either at once or after
 * a delay. While that fragment is present, Back and the fragment's close callback both end the
 * activity, and onDestroy removes the fragment.
 */
package com.alsato.boost.common.ui.activity;

import android.os.Handler;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.taskresult.TaskResultFragment;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.mvp.presenter.Presenter;

/**
 * Base Activity which handles ad load/show and task result display
 */
public abstract class BaseAdActivity<P extends Presenter> extends FinishOnStopActivity<P> implements
        TaskResultFragment.ResultActionListener {
    static final Logger2 LOG = Logger2.createLogger(BaseAdActivity.class);
    /**
     * Null until a result screen is added, and null again after removeResultFragment;
     * onBackPressed uses it to choose between normal Back handling and closing the result screen.
     */
    TaskResultFragment resultFragment;
    private String adPlacement;
    private boolean adShowPending = false;
    private boolean adShown = false;

    @Override
    public void onBackPressed() {
        if (resultFragment == null) {
            super.onBackPressed();
            return;
        }

        // Back is ignored while the result fragment is animating, so the activity cannot finish
        // partway through the animation.
        if (resultFragment.animating) {
            return;
        }

        onResultClosed();
    }

    protected final void loadInterstitialAd(String adPlacement) {
        this.adPlacement = adPlacement;
        // The load is skipped when the shared "FreeManInterstitial" placement already has an ad
        // loaded, but the given placement is still stored for showInterstitialAd.
        if (!MvpAdManager.isInterstitialAdLoaded(this, "FreeManInterstitial")) {
            MvpAdManager.loadInterstitialAd(this, adPlacement);
        }
    }

    public final boolean showInterstitialAd() {
        // Tries the shared placement first and falls back to the stored one; a success on either
        // marks an ad as both pending and shown.
        boolean isAdShown =
                MvpAdManager.showInterstitialAd(this, "FreeManInterstitial");
        if (!isAdShown) {
            isAdShown = MvpAdManager.showInterstitialAd(this, adPlacement);
        }
        if (isAdShown) {
            adShowPending = true;
            adShown = true;
        }
        return isAdShown;
    }

    /**
     * Read-and-clear: returns true at most once per shown ad, then false until showInterstitialAd
     * succeeds again.
     */
    protected final boolean consumeAdShowPending() {
        boolean ret = adShowPending;
        adShowPending = false;
        return ret;
    }

    public final void showResultFragment(int taskType,
                                         TaskResultInfo resultInfo,
                                         ResultCardInfo cardInfo, ImageView screenshotImageView) {
        showResultFragmentDelayed(taskType, resultInfo, cardInfo, screenshotImageView, 0);
    }

    protected final void showResultFragmentDelayed(final int taskType,
                                            final TaskResultInfo resultInfo,
                                            final ResultCardInfo cardInfo,
                                            final ImageView screenshotImageView,
                                            final int animateDurationMillis) {
        // A zero or negative delay adds the fragment synchronously on the calling thread.
        if (animateDurationMillis <= 0) {
            resultFragment = TaskResultFragment.newInstance(taskType, resultInfo, cardInfo,
                    screenshotImageView);
            FragmentTransaction fragmentTx = getSupportFragmentManager().beginTransaction();
            try {
                // commit can throw if the activity state was already saved; the failure is logged
                // and reported instead of crashing, though resultFragment still refers to the
                // fragment that was not added.
                fragmentTx.add(R.id.lg, resultFragment).commit();
            } catch (Exception e) {
                LOG.error(e);
                Crashlytics.logException(e);
            }
            return;
        }

        // The Handler is bound to the calling thread's looper. The fragment is created only when
        // the delay elapses, and it is skipped if the activity is finishing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                resultFragment = TaskResultFragment.newInstance(taskType, resultInfo, cardInfo,
                        screenshotImageView);
                FragmentTransaction fragmentTx = getSupportFragmentManager().beginTransaction();
                try {
                    fragmentTx.add(R.id.lg, resultFragment).commit();
                } catch (Exception e) {
                    LOG.error(e);
                    Crashlytics.logException(e);
                }
            }
        }, animateDurationMillis);
    }

    protected final void removeResultFragment() {
        if (resultFragment != null) {
            // Allowing state loss lets the removal run from onDestroy, after the activity state
            // has been saved.
            getSupportFragmentManager().beginTransaction().remove(resultFragment)
                    .commitAllowingStateLoss();
            resultFragment = null;
        }
    }

    @Override
    public void finish() {
        if (!adShown) {// Show an interstitial ad on finish if none has been shown yet
            showInterstitialAd();
        }

        super.finish();
    }

    @Override
    public void onDestroy() {
        removeResultFragment();
        super.onDestroy();
    }

    @Override
    public void onResultClosed() {
        finish();
    }
}
