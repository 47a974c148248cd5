/*
 * Shows a splash screen and then hands off to MainActivity. If the launching intent carries one of
 * two feature actions, it forwards that action to MainActivity at once and closes without any
 * animation or ad. Otherwise the shared handler starts an interstitial load 100 ms after creation.
 * Meanwhile the logo, app name and tagline fade and slide in one after another. Half a second
 * after the animation ends, it opens MainActivity, shows the same interstitial and finishes.
 * Separately, onResume sends a phone-or-tablet event to both trackers until a preference flag
 * records that it was sent.
 */
package com.alsato.boost.main.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.adjust.sdk.AdjustEvent;
import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.AdjustTracker;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.Logger2;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.NetworkUtils;

public class LandingActivity extends FinishOnStopActivity {
    static final Logger2 logger = Logger2.createLogger(LandingActivity.class);
    /**
     * Used by both delayed tasks, the ad load and the hand-off to MainActivity; it is only created
     * on the path where no feature action was forwarded.
     */
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn);

        // Set when the intent action was forwarded to MainActivity, so the splash sequence below
        // is skipped entirely.
        boolean hasJumped = false;

        Intent actionIntent = getIntent();
        if (actionIntent != null) {
            String action = actionIntent.getAction();
            // The comparison ignores case, and the same action string is set on the new intent so
            // MainActivity can open the matching feature page.
            if ("action_jump_feature_page_similar_photo".equalsIgnoreCase(action)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction("action_jump_feature_page_similar_photo");
                startActivity(intent);
                hasJumped = true;
            } else if ("action_jump_feature_page_junk_clean".equalsIgnoreCase(action)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction("action_jump_feature_page_junk_clean");
                startActivity(intent);
                hasJumped = true;
            }
        }

        // Returning here before the handler and animators exist means no ad is loaded and no
        // second MainActivity launch is scheduled.
        if (hasJumped) {
            finish();
            return;
        }

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have finished during the 100 ms delay; loading an ad for a
                // closing screen is skipped.
                if (isFinishing()) {
                    return;
                }

                LandingActivity.this.loadAppEnterAd();
            }
        }, 100);

        View logoImageView = findViewById(R.id.ii);
        TextView appNameTextView = findViewById(R.id.xq);
        TextView taglineTextView = findViewById(R.id.x_);
        // Views are put into the animators' start state first, at alpha 0 and offset 200, so they
        // don't show at their final position before the animation starts.
        logoImageView.setAlpha(0);
        appNameTextView.setTranslationY(200);
        appNameTextView.setAlpha(0);
        taglineTextView.setTranslationY(200);
        taglineTextView.setAlpha(0);

        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(logoImageView, View.ALPHA, 0 ,1);
        logoAnimator.setDuration(1000);

        ObjectAnimator textAnimatorSlideIn =
                ObjectAnimator.ofFloat(appNameTextView, View.TRANSLATION_Y, 200, 0);
        textAnimatorSlideIn.setDuration(1000);
        textAnimatorSlideIn.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator textAnimatorLeaveIn =
                ObjectAnimator.ofFloat(appNameTextView, View.ALPHA, 0, 1);
        textAnimatorLeaveIn.setDuration(1000);
        textAnimatorLeaveIn.setInterpolator(new DecelerateInterpolator());
        AnimatorSet textAnimation = new AnimatorSet();
        textAnimation.playTogether(textAnimatorSlideIn, textAnimatorLeaveIn);

        ObjectAnimator taglineAnimatorSlideIn =
                ObjectAnimator.ofFloat(taglineTextView, View.TRANSLATION_Y, 200, 0);
        taglineAnimatorSlideIn.setDuration(1000);
        taglineAnimatorSlideIn.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator taglineAnimatorLeaveIn =
                ObjectAnimator.ofFloat(taglineTextView, View.ALPHA, 0, 1);
        taglineAnimatorLeaveIn.setDuration(1000);
        taglineAnimatorLeaveIn.setInterpolator(new DecelerateInterpolator());
        AnimatorSet taglineAnimation = new AnimatorSet();
        taglineAnimation.playTogether(taglineAnimatorSlideIn, taglineAnimatorLeaveIn);

        AnimatorSet animationSet = new AnimatorSet();
        // The three parts run one after another at 1000 ms each, so the sequence lasts about 3000
        // ms; with the 500 ms delay below, MainActivity opens about 3.5 s after onCreate.
        animationSet.playSequentially(logoAnimator, textAnimation, taglineAnimation);
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against the activity having finished during the 500 ms delay,
                        // which would otherwise start MainActivity a second time.
                        if (isFinishing()) {
                            return;
                        }

                        // MainActivity is started first, then the ad is shown over it, and only
                        // then does this activity finish.
                        Intent intent = new Intent(LandingActivity.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.v, R.anim.w);

                        LandingActivity.this.showAppEnterAd();
                        finish();
                    }
                }, 500);
            }
        });
        animationSet.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is written only after both events are sent, so if sending fails before that
        // point the events are tried again on the next resume.
        if (!AppPrefs.hasSentIsPhoneEvent(this)) {
            boolean isTablet = NetworkUtils.isTablet(this);
            AdjustTracker.getInstance(this).trackEvent(new AdjustEvent(isTablet
                    ? "2p5z5i" : "58hpii"));

            String analyticEventName = isTablet
                    ? "is_tablet" : "is_phone";
            AnalyticsTracker.getInstance().sendEvent(analyticEventName, null);

            AppPrefs.setHasSentIsPhoneEvent(this);
        }
    }

    /**
     * The placement name must match the one used in showAppEnterAd, so the ad loaded here is the
     * one shown at hand-off.
     */
    private void loadAppEnterAd() {
        logger.info("==> loadAppEnterAd");
        MvpAdManager.loadInterstitialAd(this, "MainEnterInterstitial");
    }

    private void showAppEnterAd() {
        logger.info("==> showAppEnterAd");
        MvpAdManager.showInterstitialAd(this, "MainEnterInterstitial");
    }
}
