/*
 * Shows a full-screen splash ad, then opens a target activity described by intent extras (class
 * name, bundle, action and flags) and finishes itself. onCreate moves straight to the target when
 * offline. Otherwise it starts the ad flow, waiting 500 ms first if AdManager is not yet inited.
 * The flow requests any missing runtime permissions before loading the ad. The presenter
 * callbacks, the permission result and two timers all end in gotoNextActivity, whose isFinishing
 * guard lets only the first route launch the target. A failed load is stretched until 3000 ms have
 * passed since the ad request, and an ad that has not loaded by 3000 ms is abandoned.
 */
package com.welvelix.common.ad;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.model.AdShowRecord;
import com.welvelix.common.ad.presenter.AdShowListener;
import com.welvelix.common.ad.presenter.SplashPresenter;
import com.welvelix.common.ad.presenter.callback.SplashAdListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.SplashAdProvider;
import com.welvelix.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplashActivity extends FragmentActivity {

    private Logger2 logger = Logger2.createLogger("SplashActivity");

    /**
     * Taken from the request_permissions extra; null or empty means nothing is requested and the
     * ad loads directly.
     */
    private ArrayList<String> requiredPermissions;

    private Bundle targetIntentBundle;
    private String targetIntentAction;
    private String targetClassName;
    /**
     * -1 means no flags extra was given, and gotoNextActivity then leaves the intent's flags
     * untouched.
     */
    private int targetIntentFlags = -1;
    /**
     * 0 means no logo, in which case the bottom image view is hidden.
     */
    private int bottomLogoResId;

    private boolean paused;
    /**
     * Restored from saved state, so returning after an ad click still leaves the splash on the
     * next onResume, even after the activity is recreated.
     */
    private boolean adClicked;

    private String adPresenterStr;

    private SplashPresenter adPresenter;
    /**
     * The elapsedRealtime value when the ad load started. It stays 0 until then, and
     * gotoNextActivity treats 0 as no request and proceeds at once.
     */
    private long adRequestTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdResourceIds.layout.activity_splash);

        // Target extras are read before any early exit, because every path out ends in
        // gotoNextActivity, which uses them.
        targetClassName = getIntent().getStringExtra("target_class_name");
        targetIntentBundle = getIntent().getBundleExtra("target_intent_bundle");
        targetIntentAction = getIntent().getStringExtra("target_intent_action");
        targetIntentFlags = getIntent().getIntExtra("target_intent_flags", -1);
        bottomLogoResId = getIntent().getIntExtra("bottom_logo_res_id", 0);
        adPresenterStr = getIntent().getStringExtra("ad_presenter_str");
        requiredPermissions = getIntent().getStringArrayListExtra("request_permissions");

        if (savedInstanceState != null) {
            adClicked = savedInstanceState.getBoolean("ad_clicked");
        }

        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setStatusBarColor(Color.GRAY);
        }

        ImageView bottomImageView = findViewById(AdResourceIds.id.iv_splash_bottom);
        if (bottomLogoResId != 0) {
            bottomImageView.setImageResource(bottomLogoResId);
            bottomImageView.setVisibility(View.VISIBLE);
        } else {
            bottomImageView.setVisibility(View.GONE);
        }

        // Offline launches go on immediately; no ad request time exists yet, so there is nothing
        // to wait for.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            gotoNextActivity(false);
            return;
        }

        // Delay the ad flow while the ad manager is not inited yet
        if (!AdManager.getInstance().inited) {
            // There is a single retry: after 500 ms the flow starts whether or not init has
            // finished. If AdManager is still not inited, createSplashPresenter returns null and
            // the activity moves on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAdFlow();
                }
            }, 500);
        } else {
            startAdFlow();
        }
    }

    // Back is disabled on the splash screen
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("ad_clicked", adClicked);
        super.onSaveInstanceState(outState);
    }

    /**
     * An ad click takes the user away from the app. When they come back, the splash leaves without
     * delay instead of waiting.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adClicked) {
            gotoNextActivity(false);
        }
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        if (adPresenter != null) {
            adPresenter.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Runtime permission requests exist only from API 23 (M). Below that, permissions are granted
     * at install, so the ad loads directly.
     */
    private void startAdFlow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions();
        } else {
            loadSplashAd();
        }
    }

    /**
     * Can be called more than once: any previous presenter is destroyed before a new one replaces
     * it.
     */
    private void loadSplashAd() {
        if (adPresenter != null) {
            adPresenter.destroy(this);
        }

        adPresenter = AdManager.getInstance().createSplashPresenter(this, adPresenterStr);
        // adRequestTime is still 0 at this point, so gotoNextActivity(true) runs its next step
        // immediately despite the delay flag.
        if (adPresenter == null) {
            logger.error("Cannot create splashAdPresenter");
            gotoNextActivity(true);
            return;
        }

        final ViewGroup container = findViewById(AdResourceIds.id.fl_ad_container);
        adPresenter.container = container;
        // The presenter's own 180000 ms timeout is far longer than the 3000 ms cap set below, so
        // the cap decides when an unloaded ad is abandoned.
        adPresenter.timeout = 3 * 60 * 1000; // 3 Minutes
        adPresenter.callback = new SplashAdListener() {
            @Override
            public void onAdClicked() {
                adClicked = true;
            }

            @Override
            public void onAdLoaded(String s) {
                if (isFinishing()) {
                    return;
                }

                SplashPresenter presenter = adPresenter;
                SplashPresenter.logger5.info("showAd, Presenter: " + presenter.presenterName);
                // showRecord is local; only its showDuration is used, as the delay before leaving.
                AdShowRecord showRecord = new AdShowRecord();
                if (presenter.destroyed) {
                    SplashPresenter.logger5.warn("Presenter is destroyed, cancel show Ad");
                    return;
                }
                if (!AdShowChecker.canShowAd(presenter.presenterName)) {
                    SplashPresenter.logger5.warn("Shouldn't show, cancel show Ad");
                    gotoNextActivity(true);
                    return;
                }
                AdProvider adProvider = presenter.getCurrentProvider();
                if (adProvider == null) {
                    SplashPresenter.logger5.error("No ad provider is loaded, cancel show ad");
                    gotoNextActivity(true);
                    return;
                }
                if (!(adProvider instanceof SplashAdProvider)) {
                    SplashPresenter.logger5.error("Not SplashAdProvider");
                    gotoNextActivity(true);
                    return;
                }
                SplashPresenter.logger5.info("showAd for " + presenter.presenterName + ", loadedAdProvider: " + adProvider.getAdProviderEntity());
                SplashAdProvider splashAdProvider = (SplashAdProvider) adProvider;
                if (splashAdProvider.getAdView() == null) {
                    SplashPresenter.logger5.error("adView of splashAdProvider is null, cancel show ad");
                    gotoNextActivity(true);
                    return;
                }
                showRecord.showDuration = splashAdProvider.getAdDuration();
                long currentTimeMillis = System.currentTimeMillis();
                // Provider and presenter show times are recorded with the same single timestamp.
                AdConfigManager.getInstance().recordProviderShowTime(presenter.presenterName, adProvider.getAdProviderEntity(), currentTimeMillis);
                AdConfigManager.getInstance().recordPresenterShowTime(presenter.presenterName, currentTimeMillis);
                AdShowListener adShowListener = presenter.adShowListener;
                if (adShowListener != null) {
                    adShowListener.onAdShown();
                }
                AdConfigManager.getInstance().onAdShown(adProvider.getAdProviderEntity().adVendor);
                if (AdConfigManager.getInstance().isDebugEnabled()) {
                    // In debug mode, a toast shows the name of the provider entity that served the
                    // ad.
                    Toast.makeText(presenter.context, adProvider.getAdProviderEntity().name, Toast.LENGTH_SHORT).show();
                }
                showRecord.shown = true;
                // The splash moves on once the ad has been shown for its duration.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoNextActivity(false);
                    }
                }, showRecord.showDuration);
            }

            @Override
            public void onAdFailedToLoad() {
                gotoNextActivity(true);
            }
        };
        // adRequestTime is taken after loadAd returns. If a failure callback fires inside loadAd,
        // gotoNextActivity still sees 0 and leaves immediately.
        adPresenter.loadAd(this);
        adRequestTime = SystemClock.elapsedRealtime();

        // We goto next activity when the above load is not finished within 3000ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                // A loaded ad keeps the splash open, and its own show timer decides when to leave.
                // An ad that has not loaded leaves without delay.
                if (!adPresenter.isLoaded()) {
                    logger.info("Reach max duration. Just finish splash");
                    gotoNextActivity(false);
                }
            }
        }, 3000);
    }

    /**
     * hasDelay stretches the exit so the splash stays open at least 3000 ms from the ad request.
     * Example: a failure 1200 ms after the request waits 3000 - 1200 = 1800 ms. At 3500 ms, or
     * with no recorded request time, it leaves at once.
     */
    private void gotoNextActivity(boolean hasDelay) {
        if (isFinishing()) {
            return;
        }

        Runnable next = new Runnable() {
            @Override
            public void run() {
                // Checked again because a delayed run may arrive after another path has already
                // finished the activity.
                if (isFinishing()) {
                    return;
                }

                // Without a target class the activity simply finishes. An unknown class name is
                // logged, and the activity still finishes.
                if (targetClassName != null) {
                    try {
                        Intent i = new Intent(SplashActivity.this, Class.forName(targetClassName));
                        if (targetIntentBundle != null) {
                            i.putExtras(targetIntentBundle);
                        }
                        if (targetIntentAction != null) {
                            i.setAction(targetIntentAction);
                        }
                        if (targetIntentFlags >= 0) {
                            i.setFlags(targetIntentFlags);
                        }
                        startActivity(i);
                        // (0, 0) turns off the transition animation, so the splash swaps to the
                        // target without one.
                        overridePendingTransition(0, 0);
                    } catch (ClassNotFoundException e) {
                        logger.logException(e);
                    }
                }

                finish();
            }
        };

        if (!hasDelay) {
            next.run();
            return;
        }

        long nowTime = SystemClock.elapsedRealtime();
        long dt = nowTime - adRequestTime;
        if (adRequestTime <= 0 || dt <= 0 || dt >= 3000) {
            next.run();
        } else {
            new Handler().postDelayed(next, 3000 - dt);
        }
    }

    /**
     * Only permissions that are not yet granted are requested, under request code 1024. If all are
     * already granted, or none were listed, the ad loads straight away.
     */
    @TargetApi(23)
    private void requestRequiredPermissions() {
        if (this.requiredPermissions != null && !this.requiredPermissions.isEmpty()) {
            List<String> permissions = new ArrayList();
            Iterator iterator = this.requiredPermissions.iterator();

            while (iterator.hasNext()) {
                String permission = (String) iterator.next();
                int permissionsState = this.checkSelfPermission(permission);
                if (permissionsState != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }

            if (permissions.size() == 0) {
                this.loadSplashAd();
            } else {
                String[] permissionsArray = new String[permissions.size()];
                permissions.toArray(permissionsArray);
                this.requestPermissions(permissionsArray, 1024);
            }
        } else {
            this.loadSplashAd();
        }
    }

    /**
     * Every result must be granted for the ad to load. Any denial, or any other request code, logs
     * an error and leaves without delay. An empty grantResults array counts as granted here,
     * because the loop never runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            boolean permissionGranted = true;
            int[] results = grantResults;
            int length = grantResults.length;

            for (int index = 0; index < length; ++index) {
                int result = results[index];
                if (result == PackageManager.PERMISSION_DENIED) {
                    permissionGranted = false;
                    break;
                }
            }

            if (permissionGranted) {
                this.loadSplashAd();
                return;
            }
        }
        logger.error("Request permission failed.");
        this.gotoNextActivity(false);
    }
}
