/*
 * Runs the junk-clean screen as a cleaning animation, then a countdown, then a result image
 * followed by an interstitial ad or a result card. The caller passes the selection through
 * DataCache and only its total size in the intent, and onCreate hands the selection to the
 * presenter. The contract callbacks playCleaningAnimation and onJunkCleaned drive the steps that
 * follow. The shown size falls from 100% to 20% of junkSizeToClean while cleaning and from 20% to
 * 0 in the countdown, while the background moves from danger to warning to safe colors. The
 * countdown needs both the end of the cleaning animation and onJunkCleaned, in either order, and
 * showCleanResult ends the sequence.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.model.SelectedJunkItems;
import com.alsato.boost.junkclean.ui.contract.CleanJunkContract;
import com.alsato.boost.junkclean.ui.presenter.CleanJunkPresenter;
import com.alsato.boost.junkclean.ui.view.JunkCleaningView;
import com.alsato.boost.main.business.MainNavigator;
import com.welvelix.common.Logger2;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

/**
 * 清理垃圾进行时以及结果页, 接收外部传入要清理的垃圾对象
 */
@PresenterBinding(value = CleanJunkPresenter.class)
public class CleanJunkActivity extends BaseAdActivity<CleanJunkContract.Presenter> implements CleanJunkContract.CleanJunkView {
    private static final Logger2 logger = Logger2.createLogger(CleanJunkActivity.class);
    /**
     * DataCache key under which start stores the selection and onCreate reads it back, so the
     * selection object itself never travels in the intent.
     */
    private static final String KEY_SELECTED_JUNK_ITEMS = "junk_clean://selected_junk_items";

    private static final String EXTRA_JUNK_SIZE = "junk_size";
    private static final String EXTRA_NO_NEED_TO_CLEAN_JUNK = "no_need_to_clean_junk";

    private JunkCleaningView cleaningView;
    private ImageView resultImageView;

    /**
     * Total size to clean, read from EXTRA_JUNK_SIZE in onCreate and 0 when absent, as on the
     * startWithoutCleaning path. Both size animations scale this value.
     */
    long junkSizeToClean;
    ColorfulBgView bgView;

    TextView junkSizeTextView;
    TextView junkUnitTextView;
    private TextView titleTextView;

    /**
     * Top-card text built in showCleanResult and passed to the result fragment, either directly or
     * later from onPostResume.
     */
    private com.alsato.boost.common.taskresult.model.TaskResultInfo resultTopCardData;

    private ResultCardInfo topCardTaskResult =
            new ResultCardInfo("JunkCleanTaskResultTopCard");

    /**
     * Set by onJunkCleaned. Together with cleaningAnimationDone it lets whichever of the two
     * events comes second start the countdown, so the countdown begins only after both have
     * happened.
     */
    boolean junkCleaned = false;
    boolean cleaningAnimationDone = false;
    private AnimatorSet cleaningAnimatorSet;
    private AnimatorSet countdownAnimatorSet;

    /**
     * True from the start of the result image's scale-in until the 500 ms hold after it ends.
     * onBackPressed ignores Back while it is set.
     */
    private boolean animatingResult = false;

    /**
     * Holds the delayed result runnable so that onDestroy can drop it before it runs on a
     * destroyed activity.
     */
    private final Handler resultHandler = new Handler();

    /**
     * 从外部传入要清理的垃圾对象
     *
     * @param activity activity
     * @param toClean  待清理的垃圾对象
     */
    public static void start(Activity activity, SelectedJunkItems toClean) {
        Intent intent = new Intent(activity, CleanJunkActivity.class);
        DataCache.getInstance().put(KEY_SELECTED_JUNK_ITEMS, toClean);
        // onCreate reads this as junkSizeToClean. toClean must be non-null, because its totalSize
        // is read here.
        intent.putExtra(EXTRA_JUNK_SIZE, toClean.totalSize);
        activity.startActivity(intent);
        // Passing 0 for both animations switches screens with no window transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens the screen straight on the result. No size extra is set, so junkSizeToClean is 0, and
     * onCreate calls showCleanResult(true) instead of starting the presenter.
     */
    public static void startWithoutCleaning(Activity activity) {
        Intent intent = new Intent(activity, CleanJunkActivity.class);
        intent.putExtra(EXTRA_NO_NEED_TO_CLEAN_JUNK, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b2);

        bgView = findViewById(R.id.af);

        MemoryColorManager.ColorScheme memoryColorScheme =
                MemoryColorManager.getInstance(this).mDangerMemColors;
        // The screen opens in the danger color, which is also where the cleaning animation's color
        // ramp starts.
        setStatusBarColor(memoryColorScheme.colorTwo);
        bgView.setColors(memoryColorScheme.colorTwo, memoryColorScheme.colorTwo);

        cleaningView = findViewById(R.id.jr);

        junkSizeTextView = findViewById(R.id.x7);
        junkUnitTextView = findViewById(R.id.x8);
        titleTextView = findViewById(R.id.xq);

        final Intent intent = getIntent();
        junkSizeToClean = intent.getLongExtra(EXTRA_JUNK_SIZE, 0L);

        // Loaded up front so the ad can be ready when showCleanResult tries to show it after the
        // result image.
        loadInterstitialAd("JunkCleanTaskResultInterstitial");

        // Runs only on first creation. After a recreation, neither the cleaning path nor the
        // result path is restarted here.
        if (savedInstanceState == null) {
            if (intent.getBooleanExtra(EXTRA_NO_NEED_TO_CLEAN_JUNK, false)) {
                showCleanResult(true);
            } else {
                SelectedJunkItems selectedJunkItems = (SelectedJunkItems)
                        DataCache.getInstance().get(KEY_SELECTED_JUNK_ITEMS);
                // The presenter gets whatever DataCache holds under the key. Progress comes back
                // through this view's contract methods playCleaningAnimation and onJunkCleaned.
                presenterDelegate.getPresenter().startCleaning(selectedJunkItems);
            }
        }

        MainNavigator.getInstance(this).markFeatureUsed(0);
    }

    @Override
    public void onDestroy() {

        if (cleaningView != null) {
            cleaningView.stopAnimation();
        }

        // Listeners are removed before cancel because cancel fires onAnimationEnd. That would
        // otherwise start the countdown or showCleanResult on a destroyed activity.
        if (cleaningAnimatorSet != null) {
            cleaningAnimatorSet.removeAllListeners();
            cleaningAnimatorSet.cancel();
            cleaningAnimatorSet = null;
        }

        if (countdownAnimatorSet != null) {
            countdownAnimatorSet.removeAllListeners();
            countdownAnimatorSet.cancel();
            countdownAnimatorSet = null;
        }

        // Drops the pending 500 ms result runnable posted by showCleanResult.
        resultHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // jump to result fragment
        if (consumeAdShowPending()) {
            // Consumes the pending ad-show flag kept by the base class, so each flag leads to at
            // most one result card, shown 500 ms after resuming.
            showResultFragmentDelayed(1, resultTopCardData, topCardTaskResult, resultImageView, 500);
        }
    }

    @Override
    public void onBackPressed() {

        // do not allow user cancel the animation
        if (!animatingResult) {
            super.onBackPressed();
        }
    }

    /**
     * Second stage. Over 2000 ms the shown size falls linearly from 20% of junkSizeToClean to 0
     * while the color moves from warning to safe, and then showCleanResult(false) runs. With
     * junkSizeToClean = 50 000, the midpoint value 0.1 shows 5 000.
     */
    final void playCountdownAnimation() {

        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0.2f, 0.0f);
        sizeAnimator.setInterpolator(new LinearInterpolator());
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
                // The cast truncates, so the last frame at 0.0 shows 0.
                long animatedSize = (long) (junkSizeToClean * value);

                Pair<String, String> pair = CommonUtils.formatSize(animatedSize);
                junkSizeTextView.setText(pair.first);
                junkUnitTextView.setText(pair.second);
            }
        });

        MemoryColorManager.ColorScheme warningColorScheme =
                MemoryColorManager.getInstance(this).mWarningMemColors;
        MemoryColorManager.ColorScheme safeColorScheme =
                MemoryColorManager.getInstance(this).mSafeMemColors;
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                warningColorScheme.colorTwo, safeColorScheme.colorTwo);
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int curColor = (int) valueAnimator.getAnimatedValue();
                setStatusBarColor(curColor);
                bgView.setColors(curColor, curColor);
            }
        });

        // If a running set were cancelled without first removing its listener, its onAnimationEnd
        // would fire and call showCleanResult a second time.
        if (countdownAnimatorSet != null) {
            countdownAnimatorSet.removeAllListeners();
            countdownAnimatorSet.cancel();
        }

        countdownAnimatorSet = new AnimatorSet();
        countdownAnimatorSet.playTogether(sizeAnimator, colorAnimator);
        countdownAnimatorSet.setDuration(2000);
        countdownAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {

                showCleanResult(false);
            }
        });

        countdownAnimatorSet.start();
    }

    /**
     * Window.setStatusBarColor exists only from API 21, so on older devices only bgView changes
     * color.
     */
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onJunkCleaned(final long cleanedSize) {

        junkCleaned = true;

        logger.info("junk cleaned: " + cleanedSize);
        if (cleaningAnimationDone) {
            playCountdownAnimation();
        }

        AnalyticsTracker.getInstance().sendEvent("clean_junk", null);
    }

    /**
     * Hides the cleaning view and the size texts and records now as the last clean time. It sets
     * the title and top card to the formatted size, or to R.string.x8 with color R.color.h0 when
     * nothingCleaned is true. It then scales the result image from 0 to 1 over 500 ms, holds it
     * for 500 ms, and shows the interstitial or the result card.
     */
    private void showCleanResult(boolean nothingCleaned) {

        // stop animation
        cleaningView.stopAnimation();
        cleaningView.setVisibility(View.GONE);
        junkSizeTextView.setVisibility(View.GONE);
        junkUnitTextView.setVisibility(View.GONE);

        JunkCleanSettings.setLastCleanTime(this, System.currentTimeMillis());

        // Built in both branches but used only when something was cleaned. When nothingCleaned is
        // true, R.string.x8 takes its place on both the title and the card.
        String formattedSize = getString(R.string.wx,
                SizeFormatter.formatSize(junkSizeToClean));
        if (nothingCleaned) {
            titleTextView.setText(R.string.x8);

            int safeColor = ContextCompat.getColor(this, R.color.h0);
            setStatusBarColor(safeColor);
            bgView.setColors(safeColor, safeColor);
        } else {
            titleTextView.setText(formattedSize);
        }

        if (nothingCleaned) {
            resultTopCardData = new com.alsato.boost.common.taskresult.model.TaskResultInfo(
                    getString(R.string.zx),
                    getString(R.string.x8));
        } else {
            resultTopCardData = new TaskResultInfo(
                    getString(R.string.zx),
                    formattedSize);
        }

        // Kept in a field so onPostResume can pass the same view to showResultFragmentDelayed.
        resultImageView = findViewById(R.id.ip);
        resultImageView.setVisibility(View.VISIBLE);

        ValueAnimator resultImageViewAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        resultImageViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
                resultImageView.setScaleX(value);
                resultImageView.setScaleY(value);
            }
        });
        resultImageViewAnimator.setDuration(500);
        resultImageViewAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        resultImageViewAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                animatingResult = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // keep the result image shown for 0.5s
                resultHandler.postDelayed(new Runnable() {
                    public void run() {
                        animatingResult = false;

                        // If the activity is finishing by the end of the hold, neither the ad nor
                        // the card is shown.
                        if (isFinishing()) {
                            return;
                        }

                        // When showInterstitialAd returns false, the card is shown right away;
                        // otherwise it is left to the onPostResume path.
                        if (!showInterstitialAd()) {
                            showResultFragment(1,
                                    resultTopCardData,
                                    topCardTaskResult,
                                    resultImageView);
                        }
                    }
                }, 500);
            }
        });
        resultImageViewAnimator.start();
    }

    @Override
    public void playCleaningAnimation() {

        // Posted, so startAnimation runs on a later pass of the UI message queue rather than
        // inside this call.
        cleaningView.post(cleaningView::startAnimation);

        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(1.0f, 0.2f);
        sizeAnimator.setInterpolator(new LinearInterpolator());
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
                long animatedSize = (long) (junkSizeToClean * value);

                Pair<String, String> pair = CommonUtils.formatSize(animatedSize);
                junkSizeTextView.setText(pair.first);
                junkUnitTextView.setText(pair.second);
            }
        });

        MemoryColorManager.ColorScheme dangerColorScheme =
                MemoryColorManager.getInstance(this).mDangerMemColors;
        MemoryColorManager.ColorScheme warningColorScheme =
                MemoryColorManager.getInstance(this).mWarningMemColors;
        ValueAnimator statusBarColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                dangerColorScheme.colorTwo, warningColorScheme.colorTwo);
        statusBarColorAnimator.setInterpolator(new LinearInterpolator());
        statusBarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int curColor = (int) valueAnimator.getAnimatedValue();
                setStatusBarColor(curColor);
                bgView.setColors(curColor, curColor);
            }
        });

        // Same guard as in playCountdownAnimation: a replaced set must not fire its end listener.
        if (cleaningAnimatorSet != null) {
            cleaningAnimatorSet.removeAllListeners();
            cleaningAnimatorSet.cancel();
        }

        cleaningAnimatorSet = new AnimatorSet();
        cleaningAnimatorSet.playTogether(sizeAnimator, statusBarColorAnimator);
        cleaningAnimatorSet.setDuration(5000);
        cleaningAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Whichever runs second, this listener or onJunkCleaned, starts the countdown.
                cleaningAnimationDone = true;
                if (junkCleaned) {
                    playCountdownAnimation();
                }
            }
        });

        cleaningAnimatorSet.start();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
