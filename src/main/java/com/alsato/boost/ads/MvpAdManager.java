package com.alsato.boost.ads;

import android.content.Context;
import android.os.SystemClock;

import com.alsato.boost.common.BoostSettings;
import com.welvelix.common.ConfigKey;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdManager2;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.InterstitialPresenter;
import com.welvelix.common.ad.presenter.LoadAndShowPresenter;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.provider.LoadAndShowAdProvider;
import com.welvelix.common.track.AnalyticsTracker;

import java.util.HashSet;
import java.util.Set;

/**
 * Routes placements to a shared MVP ad unit when the matching remote config flag is on. Every
 * public method resolves the placement again. If the flag changes between load and show, show
 * looks up a different key and returns false.
 */
public final class MvpAdManager {
    /**
     * Placements listed here keep their own unit even when redirection is on. While a set is
     * empty, every placement is redirected.
     */
    private static Set<String> mvpInterstitialExcludedPlacements = new HashSet<>();
    private static Set<String> mvpNativeExcludedPlacements = new HashSet<>();


    // Interstitial Ad
    private static String resolveInterstitialPlacement(Context context, String placement) {
        // The flag defaults to false when remote config lacks the key. Example: with it on,
        // "JunkCleanTaskResultInterstitial" resolves to "MVPInterstitial".
        final ConfigKey isMvpIntersitialEnabledKey = BoostSettings.getConfigParam(context, "IsMVPInterstitialAdEnabled");
        boolean useMvpInterstitial = ConfigManager.getInstance().getBoolean(isMvpIntersitialEnabledKey, false);
        if (useMvpInterstitial) {
            // Excluded placements keep their own ad unit
            return mvpInterstitialExcludedPlacements.contains(placement) ? placement : "MVPInterstitial";
        } else {
            return placement;
        }
    }

    /**
     * Guards run in this order: initialized, network up, placement allowed to show, not already
     * loading, and no fresh ad already loaded. Any failing guard returns without loading.
     */
    public static void loadInterstitialAd(Context context, String placement) {
        AdManager adManager = AdManager.getInstance();
        String pp = resolveInterstitialPlacement(context, placement);

        if (!adManager.inited) {

            AdManager.LOG.warn("Is not inited, cancel loadInterstitialAd: " + pp);

            return;
        }

        if (AdManager.isNetworkUnavailable(context)) {

            AdManager.LOG.warn("Network is not available, cancel preload");

            return;
        }

        boolean shouldShow;
        if (!AdManager.getInstance().inited) {
            AdManager.LOG.warn("Is not inited, return false for shouldShow");
            shouldShow = false;
        } else {
            shouldShow = AdShowChecker.canShowAd(pp);
        }

        if (!shouldShow) {

            AdManager.LOG.info(pp + " should not show ads");

            return;
        }

        boolean loading;
        if (!AdManager.getInstance().inited) {
            AdManager.LOG.warn("Is not inited, return false for isInterstitialAdLoading");
            loading = false;
        } else {
            AdPresenter loadingPresenter = AdManager2.getInstance(context).adProviderMap.get(pp);
            loading = loadingPresenter != null && loadingPresenter.loading;
        }

        if (loading) {

            AdManager.LOG.info(pp + " is already loading.");

            return;
        }

        if (adManager.isAdLoaded(context, pp)) {

            // A loaded ad is only replaced once it has outlived its timeout period
            boolean loadTimedOut = true;
            if (!adManager.inited) {
                AdManager.LOG.warn("Is not inited, return false for isAdLoaded");
                loadTimedOut = false;
            } else {
                LoadAndShowPresenter loadedPresenter = AdManager2.getInstance(context).adProviderMap.get(pp);
                // A missing presenter or provider keeps the current ad. A provider that does not
                // report loaded leaves loadTimedOut true and forces a reload.
                if (loadedPresenter == null) {
                    loadTimedOut = false;
                } else {
                    LoadAndShowAdProvider adProvider = (LoadAndShowAdProvider) loadedPresenter.getCurrentProvider();
                    if (adProvider == null) {
                        loadTimedOut = false;
                    } else if (adProvider.isAdLoaded()) {
                        // Both times come from elapsedRealtime in milliseconds. Example: loaded at
                        // 10000, now 20000, period 5000. The elapsed 10000 exceeds the period, so
                        // a new ad is loaded.
                        long elapsed = SystemClock.elapsedRealtime() - adProvider.loadedTime;
                        AdConfigManager configManager = AdConfigManager.getInstance();
                        AdProviderEntity adProviderEntity = adProvider.getAdProviderEntity();
                        configManager.ensureInitialized();
                        long timeoutPeriod = configManager.dataSource.getTimeoutPeriod(adProviderEntity);
                        // A configured period of zero or less falls back to the provider's own
                        // default.
                        if (timeoutPeriod <= 0L) {
                            timeoutPeriod = adProvider.getCacheDuration();
                            LoadAndShowAdProvider.logger.info("timeoutPeriod is 0, use the default value:" + timeoutPeriod);
                        } else {
                            LoadAndShowAdProvider.logger.info("timeoutPeriod is " + timeoutPeriod);
                        }
                        // A negative elapsed time counts as timed out.
                        loadTimedOut = elapsed < 0L || elapsed > timeoutPeriod;
                    }
                }
            }

            if (!loadTimedOut) {

                AdManager.LOG.info(pp + " is already loaded and not time out. Don't load again.");

                return;
            } else {

                AnalyticsTracker.getInstance().sendEvent("ad_timeout_Interstitial", null);

                AdManager.LOG.info(pp + " is already loaded but timeout. Load new ads again");
            }
        }

        // The old presenter is destroyed and removed first, so the map holds at most one presenter
        // per placement.
        AdManager2 adManager2 = AdManager2.getInstance(context);
        InterstitialPresenter adPresenter = adManager2.adProviderMap.get(pp);
        if (adPresenter != null) {
            adPresenter.destroy(adManager2.appContext);
            adManager2.adProviderMap.remove(pp);
        }

        adPresenter = adManager.createInterstitialPresenter(adManager2.appContext, pp);

        // The factory returns null for placements it does not list.
        if (adPresenter == null) {
            AdManager2.logger.warn("Create adPresenter failed, adPresenterStr:" + pp);
            return;
        }

        // The callback is attached before loadAd, so a load that completes at once still reports
        // to it.
        adPresenter.callback = adManager2.new AdCleanupTask(pp);
        adPresenter.loadAd(adManager2.appContext);

        synchronized (adManager2) {
            adManager2.adProviderMap.put(pp, adPresenter);
        }
    }

    /**
     * Returns true only when showAd was actually called.
     */
    public static boolean showInterstitialAd(Context context, String placement) {
        AdManager adManager = AdManager.getInstance();
        String pp = resolveInterstitialPlacement(context, placement);
        if (!adManager.inited) {
            AdManager.LOG.warn("Is not inited, cancel showInterstitialAd:" + pp);
            return false;
        }

        if (!adManager.isAdLoaded(context, pp)) {
            return false;
        }

        AdManager2 adManager2 = AdManager2.getInstance(context);

        InterstitialPresenter adPresenter = adManager2.adProviderMap.get(pp);

        if (adPresenter == null) {

            AdManager2.logger.info(pp + " does not exist in map, cancel show");

            return false;
        }

        if (!adPresenter.isLoaded()) {

            AdManager2.logger.info(pp + " does not loaded, cancel show");

            return false;
        }

        adPresenter.showAd(adManager2.appContext);

        // The shown presenter moves to the pending map. The next load then finds no loaded ad here
        // and creates a new one, while the shown one stays referenced.
        adManager2.pendingAdProviderMap.put(pp, adPresenter);
        adManager2.adProviderMap.remove(pp);
        return true;
    }

    public static boolean isInterstitialAdLoaded(Context context, String placement) {
        AdManager adManager = AdManager.getInstance();
        String pp = resolveInterstitialPlacement(context, placement);
        return adManager.isAdLoaded(context, pp);
    }

    // Native Ad
    private static String resolveNativePlacement(Context context, String placement) {
        final ConfigKey isMvpNativeEnabledKey = BoostSettings.getConfigParam(context, "IsMVPNativeAdEnabled");
        boolean useMvpNative = ConfigManager.getInstance().getBoolean(isMvpNativeEnabledKey, false);
        if (useMvpNative) {
            // Excluded placements keep their own ad unit
            return mvpNativeExcludedPlacements.contains(placement) ? placement : "MVPNative";
        } else {
            return placement;
        }
    }
    /**
     * With the shared unit on, every non-excluded caller gets a presenter for "MVPNative".
     */
    public static NativeAndBannerPresenter getNativeAd(Context context, String placement) {
        AdManager adManager = AdManager.getInstance();
        String pp = resolveNativePlacement(context, placement);
        NativeAndBannerPresenter ad = adManager.createAdPresenter(context, pp, true);
        return ad;
    }

    public static boolean isNativeAdLoaded(Context context, String placement) {
        AdManager adManager = AdManager.getInstance();
        String pp = resolveNativePlacement(context, placement);
        return adManager.preloadAd(context, pp);
    }

}
