/*
 * Runs during app exit: it shows an interstitial ad if one is loaded, then finishes. start
 * launches it with no transition animation. On the first onResume it shows the
 * "MainEnterInterstitial" ad when that ad is loaded, and otherwise finishes. While the ad is
 * showing, isShowingAd is set, so the resume after returning from the ad spins the windmill and
 * finishes one second later. The flag is saved with the instance state so this path survives the
 * activity being recreated.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.main.ui.view.Windmill;
import com.welvelix.common.Logger2;

public class ExitingActivity extends FinishOnStopActivity {

    private static final Logger2 log = Logger2.createLogger(ExitingActivity.class);

    private Windmill windmillView;
    private boolean isShowingAd = false;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ExitingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips layout setup when the activity is already finishing at this point.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.bf);

        windmillView = findViewById(R.id.a0l);

        if (savedInstanceState != null) {
            isShowingAd = savedInstanceState.getBoolean("is_showing_ad");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_showing_ad", isShowingAd);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is true only after an ad was shown, so this branch handles the return from the
        // ad.
        if (isShowingAd) {
            windmillView.startRotate();
            // 广告返回后，延迟1秒finish
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                }
            }, 1000L);
            return;
        }

        if (MvpAdManager.isInterstitialAdLoaded(this, "MainEnterInterstitial")) {
            log.info("Show app exit interstitial ads");
            // A false result means no ad was shown, so the activity finishes at once.
            isShowingAd = MvpAdManager.showInterstitialAd(this, "MainEnterInterstitial");
            if (!isShowingAd) {
                finish();
            }
        } else {
            log.debug("Ad not loaded, just finish");
            finish();
        }
    }

    @Override
    public void onPause() {
        // Stops the rotation that the post-ad branch of onResume starts.
        windmillView.stopRotate();
        super.onPause();
    }
}
