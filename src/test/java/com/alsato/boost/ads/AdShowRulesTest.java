/*
 * Checks AdShowChecker and AdManager against AdTestEnv config values and stored ad state. Each
 * rule is flipped one at a time, and the assertion after each step shows whether the placement may
 * show or whether a presenter can be made. Show times are recorded through AdConfigManager,
 * install times through AppPrefs, and the daily vendor count lives in the ad_config preferences.
 */
package com.alsato.boost.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsato.boost.common.AppPrefs;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Show-frequency rules: the enabled flag, the delay since install, the placement's own interval,
 * the interval to other placements, the developer switches and each vendor's daily cap.
 */
@RunWith(RobolectricTestRunner.class)
public class AdShowRulesTest {
    private static final String PLACEMENT = "MainEnterInterstitial";

    @Test
    public void placementShowsOnlyWhenEnabledAndOutsideItsDelayAndIntervals() {
        AdTestEnv env = new AdTestEnv();
        long now = System.currentTimeMillis();
        AppPrefs.setInstallTime(env.app, now);
        // With no Enabled value set, the placement cannot show.
        assertFalse(AdShowChecker.canShowAd(PLACEMENT));

        env.put("Enabled_" + PLACEMENT, "true");
        assertTrue(AdShowChecker.canShowAd(PLACEMENT));

        // The delay is given in seconds: one hour after a fresh install.
        env.put("DelaySinceFreshInstall_" + PLACEMENT, "3600");
        // Installed zero seconds ago, which is inside the 3600 second delay.
        assertFalse(AdShowChecker.canShowAd(PLACEMENT));
        // Two hours is 7200 seconds, past the 3600 second delay.
        AppPrefs.setInstallTime(env.app, now - 2 * 3600 * 1000L);
        assertTrue(AdShowChecker.canShowAd(PLACEMENT));

        // The interval is in milliseconds: 60 s, so a show 30 s ago blocks and one 90 s ago does
        // not.
        env.put("Interval_" + PLACEMENT, "60000");
        AdConfigManager.getInstance().recordPresenterShowTime(PLACEMENT, now - 30000);
        assertFalse(AdShowChecker.canShowAd(PLACEMENT));
        AdConfigManager.getInstance().recordPresenterShowTime(PLACEMENT, now - 90000);
        assertTrue(AdShowChecker.canShowAd(PLACEMENT));

        // The value pairs placement:milliseconds separated by |; JunkCleanTaskResultTopCard showed
        // 5 s ago, inside its 10 s, so the placement is blocked, while AppExitDialog has no
        // recorded show.
        env.put("IntervalOfTwoAds_" + PLACEMENT, "AppExitDialog:60000|JunkCleanTaskResultTopCard:10000");
        AdConfigManager.getInstance().recordPresenterShowTime("JunkCleanTaskResultTopCard", now - 5000);
        assertFalse(AdShowChecker.canShowAd(PLACEMENT));
    }

    @Test
    public void developerSwitchesOverrideTheConfig() {
        AdTestEnv env = new AdTestEnv();
        AdConfigManager configManager = AdConfigManager.getInstance();
        configManager.setSwitch(env.app, AdConfigManager.KEY_ALWAYS_SHOW_AD, true);
        // Always-show passes even though Enabled is not set.
        assertTrue(AdShowChecker.canShowAd(PLACEMENT));

        configManager.setSwitch(env.app, AdConfigManager.KEY_ALWAYS_SHOW_AD, false);
        env.put("Enabled_" + PLACEMENT, "true");
        // Always-show is turned off first, so the never-show switch alone blocks the placement
        // despite Enabled being true.
        configManager.setSwitch(env.app, AdConfigManager.KEY_NEVER_SHOW_AD, true);
        assertFalse(AdShowChecker.canShowAd(PLACEMENT));
    }

    @Test
    public void vendorReachingItsDailyCapGetsNoProviderUntilTheNextDay() {
        AdTestEnv env = new AdTestEnv();
        // The vendor may show twice a day.
        env.enable(PLACEMENT, "local-unit", "Garleno_Interstitial").put("AdMaxShowTimes_Garleno", "2");
        AdConfigManager configManager = AdConfigManager.getInstance();
        AdManager adManager = AdManager.getInstance();

        // One show is under the cap of 2, so a presenter is made; after the second show the cap is
        // reached and the result is null.
        configManager.onAdShown("Garleno");
        assertNotNull(adManager.createInterstitialPresenter(env.app, PLACEMENT));
        configManager.onAdShown("Garleno");
        assertNull(adManager.createInterstitialPresenter(env.app, PLACEMENT));

        // Shows of an earlier day do not count.
        env.app.getSharedPreferences("ad_config", 0).edit().putString("vendor_show_times_date_Garleno", "20000101").commit();
        assertNotNull(adManager.createInterstitialPresenter(env.app, PLACEMENT));
    }

    @Test
    public void disabledVendorGetsNoProvider() {
        AdTestEnv env = new AdTestEnv();
        // Garleno is in the |-separated disabled list and is the placement's only vendor, so no
        // presenter is made.
        env.enable(PLACEMENT, "local-unit", "Garleno_Interstitial").put("DisabledVendorList", "Admob|Garleno");
        assertNull(AdManager.getInstance().createInterstitialPresenter(env.app, PLACEMENT));
    }
}
