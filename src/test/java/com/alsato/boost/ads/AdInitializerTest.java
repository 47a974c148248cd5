/*
 * Checks what AdInitializer leaves behind at start-up and on a config refresh, and how
 * AdEventDispatcher counts interstitial events on the first day after install. The vendor state is
 * read from AdManager's factory map, with each factory's initialized field read by reflection.
 * Event names are collected by a BaseTracker added to the AnalyticsTracker singleton, and AppPrefs
 * install time decides whether an event falls on the first day.
 */
package com.alsato.boost.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.alsato.boost.application.startup.AdInitializer;
import com.alsato.boost.common.AppPrefs;
import com.welvelix.common.ad.AdEventDispatcher;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.presenter.AdType2;
import com.welvelix.common.ad.preload.AdPreloadManager;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.track.tracker.BaseTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Ad setup at start: AdInitializer registers the vendors, the app's presenter factory and config,
 * inits each vendor from its AdInitInfo, and counts the first day's interstitial shows and clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInitializerTest {

    @Test
    public void startRegistersTheVendorsAndInitsThemFromTheirInitInfo() {
        AdTestEnv env = new AdTestEnv();
        AdManager adManager = AdManager.getInstance();
        assertTrue(adManager.inited);
        // The factory map must hold exactly these six vendor keys, no more and no fewer.
        assertEquals(new HashSet<>(Arrays.asList("Admob", "InMobi", "Mopub", "Think", "Garleno", "Extra")), adManager.adProviderFactories.keySet());
        assertTrue(adManager.presenterFactory instanceof AdPresenterFactory);
        assertTrue(AdConfigManager.getInstance().config instanceof AppAdConfig);
        assertNotNull(AdPreloadManager.getInstance().delegate);
        // The shipped config has no init info, so no vendor SDK was started.
        assertFalse(isInited(adManager, "Garleno"));

        // A config refresh inits the vendors again, now from their init info.
        env.put("AdInitInfo_Admob", Uri.encode("{\"appId\":\"local-app\"}"));
        // After the refresh Garleno and Admob report initialized while Mopub does not.
        new AdInitializer().onGtmRefreshed(env.app);
        assertTrue(isInited(adManager, "Garleno"));
        assertTrue(isInited(adManager, "Admob"));
        assertFalse(isInited(adManager, "Mopub"));
    }

    @Test
    public void interstitialShowsAndClicksOfTheFirstDayAreCounted() {
        AdTestEnv env = new AdTestEnv();
        final List<String> events = new ArrayList<>();
        AnalyticsTracker.getInstance().addTracker(new BaseTracker(env.app) {
            @Override
            public void sendEvent(String eventName, Map<String, String> params) {
                events.add(eventName);
            }
        });
        // An install time of now puts the events below on the first day.
        AppPrefs.setInstallTime(env.app, System.currentTimeMillis());
        AdEventDispatcher dispatcher = AdEventDispatcher.getInstance();

        // The presenters report a show as onAdClicked and a click as onAdClosed.
        dispatcher.onAdClicked("MainEnterInterstitial", AdType2.Interstitial);
        dispatcher.onAdClicked("AppExitDialog", AdType2.NativeAndBanner);
        dispatcher.onAdClicked("MainEnterInterstitial", AdType2.Interstitial);
        dispatcher.onAdClosed("MainEnterInterstitial", AdType2.Interstitial);
        // The two interstitial shows give ce_01 and ce_02 and the click gives ce_11; the native
        // AppExitDialog show adds no event.
        assertEquals(Arrays.asList("ce_01", "ce_02", "ce_11"), events);

        // 2 * 24 * 3600 * 1000 is 172,800,000 ms, two days, so the later show falls outside the
        // first day and the count stays at 3.
        AppPrefs.setInstallTime(env.app, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        dispatcher.onAdClicked("MainEnterInterstitial", AdType2.Interstitial);
        assertEquals(3, events.size());
    }

    private static boolean isInited(AdManager adManager, String vendor) {
        // Reads the vendor factory's field named initialized by reflection; a vendor key missing
        // from the map makes this fail.
        return ReflectionHelpers.getField(adManager.adProviderFactories.get(vendor), "initialized");
    }
}
