/*
 * Drives interstitial loading through MvpAdManager and checks the two maps of AdManager2:
 * adProviderMap holds a placement's presenter while it loads, and pendingAdProviderMap stays
 * empty. One test lets every provider fail and waits for the placement's entry to be removed. One
 * turns on the app-wide MVP flag so that another placement loads under MVPInterstitial. One leaves
 * a placement without its Enabled key. Each test builds its own AdTestEnv first, because its
 * constructor resets the ad and config singletons that the later calls read.
 */
package com.alsato.boost.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvelix.common.ConfigManager;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.ad.AdManager2;
import com.welvelix.common.ad.MapConfigSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An interstitial on entering or leaving a screen: MvpAdManager loads it into AdManager2 and shows
 * it only once loaded. The stand-in vendors answer no fill, so nothing is shown and the screen goes
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private static final String PLACEMENT = "MainEnterInterstitial";

    @Test
    public void noFillInterstitialIsDroppedAndNotShown() throws Exception {
        AdTestEnv env = new AdTestEnv();
        // The three providers go into ProviderList_MainEnterInterstitial in this order, joined by
        // "|", each with unit local-unit. The Admob and Mopub init entries sit beside the Garleno
        // one that AdTestEnv already holds.
        env.enable(PLACEMENT, "local-unit", "Admob_Interstitial", "Mopub_Interstitial", "Garleno_Interstitial")
                .put("AdInitInfo_Admob", "%7B%22appId%22%3A%22local%22%7D").put("AdInitInfo_Mopub", "%7B%22adUnitId%22%3A%22local%22%7D");
        AdManager2 adManager2 = AdManager2.getInstance(env.app);

        MvpAdManager.loadInterstitialAd(env.app, PLACEMENT);
        // Right after the call the presenter is already in the map and still flagged as loading,
        // so loading goes on after loadInterstitialAd has returned.
        assertNotNull(adManager2.adProviderMap.get(PLACEMENT));
        assertTrue(adManager2.adProviderMap.get(PLACEMENT).loading);
        // Every vendor fails; the cleanup task destroys the presenter and drops it.
        AdTestEnv.await(() -> !adManager2.adProviderMap.containsKey(PLACEMENT));

        // With the entry gone, the loaded check finds no ad, and show returns false.
        assertFalse(MvpAdManager.isInterstitialAdLoaded(env.app, PLACEMENT));
        assertFalse(MvpAdManager.showInterstitialAd(env.app, PLACEMENT));
        assertEquals(0, adManager2.pendingAdProviderMap.size());
    }

    @Test
    public void mvpFlagRoutesEveryPlacementToTheSharedUnit() {
        AdTestEnv env = new AdTestEnv();
        env.enable("MVPInterstitial", "local-unit", "Garleno_Interstitial");
        MapConfigSource appConfig = new MapConfigSource();
        // The flag goes into a second MapConfigSource handed to ConfigManager, not into the env's
        // "ads" config, because put would prefix it with ads_.
        appConfig.values.put("fc_IsMVPInterstitialAdEnabled", "yes");
        ConfigManager.getInstance().setSource(appConfig, new ConfigValueParser(50, appConfig.getSourceName()));

        // The load asks for the junk-clean placement, yet the presenter is expected under
        // MVPInterstitial and none under the name that was asked for.
        MvpAdManager.loadInterstitialAd(env.app, "JunkCleanTaskResultInterstitial");

        AdManager2 adManager2 = AdManager2.getInstance(env.app);
        assertTrue(adManager2.adProviderMap.containsKey("MVPInterstitial"));
        assertFalse(adManager2.adProviderMap.containsKey("JunkCleanTaskResultInterstitial"));
    }

    @Test
    public void disabledPlacementLoadsNothing() {
        AdTestEnv env = new AdTestEnv();
        // Only the provider list is set; without Enabled_MainEnterInterstitial the load adds
        // nothing to adProviderMap.
        env.put("ProviderList_" + PLACEMENT, "Garleno_Interstitial");
        MvpAdManager.loadInterstitialAd(env.app, PLACEMENT);
        assertFalse(AdManager2.getInstance(env.app).adProviderMap.containsKey(PLACEMENT));
    }
}
