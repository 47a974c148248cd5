/*
 * Acts as the process-wide entry point for ads. A lazily created singleton holds a map of provider
 * factories keyed by vendor name, seeded with three built-in factories, plus a presenter factory
 * supplied by the caller. Each placement request first passes a shared precondition check: the
 * inited flag, a presenter factory being present, and ads being enabled in config. The placement's
 * configured provider entities are then turned into providers by looking up each entity's vendor
 * in the map, and the resulting array is handed to the presenter factory. Native and banner
 * requests may first reuse a presenter held by AdPreloadController. Extra factories must be added
 * before inited becomes true, and the static setters forward listeners to other singletons.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.admob.AdmobProviderFactory;
import com.welvelix.common.ad.config.AdCacheListener;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.inmobi.InMobiProviderFactory;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.mopub.MopubAdVendor;
import com.welvelix.common.ad.preload.AdPreloadManager;
import com.welvelix.common.ad.preload.AdPreloader;
import com.welvelix.common.ad.presenter.InterstitialPresenter;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.SplashPresenter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.callback.AdReadyCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Main SDK entry
 */
public class AdManager {
    public static final Logger2 LOG = Logger2.createLogger(
            Logger2.decode("260B2C0B311304080303012D")
    );
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AdManager instance;

    /**
     * Must be set before any create call, because checkPreconditions throws
     * IllegalArgumentException while it is null once inited is true.
     */
    public AdPresenterFactory presenterFactory;

    /**
     * createAdProviders looks up each AdProviderEntity.adVendor here, so an entity whose vendor
     * has no entry is skipped with an error log.
     */
    public Map<String, AdProviderFactory> adProviderFactories = new HashMap<>();
    /**
     * Until this is true, every presenter creation returns null and preloadAd and isAdLoaded
     * return false.
     */
    public volatile boolean inited = false;
    public Set<Object> registeredObjects;
    private Map<String, Long> preloadTimes = new HashMap<>();

    /**
     * The unsynchronized null test keeps the common path lock-free. The second test inside the
     * lock stops two threads that both saw null from each constructing a manager.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Invoked inside the synchronized method
     */
    private AdManager() {
        // Built-in factories are keyed by their adVendor field, while addAdProviderFactory keys by
        // getFactoryName(). A factory is found only when its key equals the adVendor string
        // carried by the config entities.
        AdProviderFactoryBase admobFactory = new AdmobProviderFactory();
        adProviderFactories.put(admobFactory.adVendor, admobFactory);

        AdProviderFactoryBase inmobiFactory = new InMobiProviderFactory();
        adProviderFactories.put(inmobiFactory.adVendor, inmobiFactory);

        AdProviderFactoryBase mopubFactory = new MopubAdVendor();
        adProviderFactories.put(mopubFactory.adVendor, mopubFactory);

        registeredObjects = new HashSet<>();
    }

    /**
     * The first registration wins: a name that is already present, including a built-in vendor, is
     * logged and ignored rather than replaced. The method throws once inited is true.
     */
    public final void addAdProviderFactory(AdProviderFactory factory) {
        if (inited) {
            throw new IllegalStateException("addAdProviderFactory must be called before init");
        }

        if (adProviderFactories.containsKey(factory.getFactoryName())) {
            LOG.error("Already exist the adProviderFactory, cancel addAdProviderFactory");
            return;
        }

        adProviderFactories.put(factory.getFactoryName(), factory);
    }

    /**
     * These static setters touch only the other singletons, so they can be called without going
     * through getInstance.
     */
    public static void setAdPreloader(AdPreloader adPreloader) {
        AdPreloadManager.getInstance().delegate = adPreloader;
    }

    public static void setAdCacheListener(AdCacheListener adCacheListener) {
        AdConfigManager.getInstance().adCacheListener = adCacheListener;
    }

    public static void setPreloadListener(AdStatusListener preloadListener) {
        AdPreloadController.getInstance().preloadListener = preloadListener;
    }

    /**
     * Returns null when the placement is empty, when the preconditions fail, when no provider
     * could be built, or when the presenter factory returns null. With needCachedPresenter set, a
     * preloaded or still-loading presenter is removed from the preload controller and returned.
     * Only a loaded presenter whose data has timed out is destroyed, after which a fresh one is
     * built.
     */
    public final NativeAndBannerPresenter createAdPresenter(Context context, String adPlacement, boolean needCachedPresenter) {
        if (TextUtils.isEmpty(adPlacement)) {
            return null;
        }

        if (!checkPreconditions()) {
            return null;
        }

        if (needCachedPresenter) {
            if (AdPreloadController.getInstance().isPreloaded(adPlacement)
                    || AdPreloadController.getInstance().isPreloading(adPlacement)) {
                NativeAndBannerPresenter presenter = AdPreloadController.getInstance().popPresenter(adPlacement);
                // A presenter that is still loading is returned mid-load, because isLoaded must be
                // true before the timeout check can discard it.
                if (presenter.isLoaded() && presenter.isDataTimeout()) {
                    LOG.info("PreloadedAdPresenter is timeout.");
                    presenter.destroy(context);
                } else {
                    LOG.info("Return preloading or preloaded NativeAndBannerAdPresenter");
                    return presenter;
                }
            }
        }

        // Providers receive the application context, so they do not hold on to the calling
        // Activity. The presenter itself receives the caller's context.
        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPlacement);

        if (adProviders == null || adProviders.length <= 0) {
            LOG.error("Failed to get or create adProviders of Presenter: " + adPlacement);
            return null;
        }
        NativeAndBannerPresenter adPresenter = presenterFactory.createPresenter(context, adPlacement, adProviders);
        if (adPresenter == null) {
            LOG.error("Failed to createPresenter for " + adPlacement);
            return null;
        }

        return adPresenter;
    }

    public final SplashPresenter createSplashPresenter(Context context, String adPlacement) {
        if (TextUtils.isEmpty(adPlacement)) {
            return null;
        }

        if (!checkPreconditions()) {
            return null;
        }

        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPlacement);

        if (adProviders == null || adProviders.length <= 0) {
            LOG.error("Failed to get or create adProviders of Presenter: " + adPlacement);
            return null;
        }
        LOG.error("Failed to createPresenter for " + adPlacement);
        return null;
    }

    /**
     * Interstitial presenters come from the factory's createBannerPresenter method and receive the
     * application context, unlike createAdPresenter, which passes the caller's context.
     */
    public final InterstitialPresenter createInterstitialPresenter(Context context, String adPlacement) {
        if (TextUtils.isEmpty(adPlacement)) {
            return null;
        }

        if (!checkPreconditions()) {
            return null;
        }

        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPlacement);

        if (adProviders == null || adProviders.length <= 0) {
            LOG.error("Failed to get or create adProviders of Presenter: " + adPlacement);
            return null;
        }
        InterstitialPresenter adPresenter = presenterFactory.createBannerPresenter(context.getApplicationContext(), adPlacement, adProviders);
        if (adPresenter == null) {
            LOG.error("Failed to createPresenter for " + adPlacement);
            return null;
        }

        return adPresenter;
    }

    /**
     * Order matters: an uninitialized manager returns false with a warning before the presenter
     * factory is checked, so a missing factory throws only after init. The result is true when ads
     * are force-enabled, even if the config marks them disabled.
     */
    private boolean checkPreconditions() {
        if (!inited) {
            LOG.warn("Is not inited, return null");
            return false;
        }

        if (presenterFactory == null) {
            throw new IllegalArgumentException("AdPresenterFactory must be set.");
        }

        boolean ret = AdConfigManager.getInstance().isAdForceEnabled() || !AdConfigManager.getInstance().isAdDisabled();
        LOG.info("preCheckBeforeCreateAdPresenter, ret: " + ret);
        return ret;
    }

    /**
     * Builds providers in the order the config lists entities. Entities with an unknown vendor, or
     * whose factory returns null, are skipped, so the result can be shorter than the config.
     * Example: entities [admob, unknownVendor] yield one provider. The result is null only when
     * the config has no entities, and it is an empty array when every entity fails.
     */
    private AdProvider[] createAdProviders(Context activity, String placement) {
        AdProviderEntity[] adProviderEntities = AdConfigManager.getInstance().getAdProviderEntities(placement);
        if (adProviderEntities == null || adProviderEntities.length <= 0) {
            LOG.error("Failed to get providerStrs of " + placement);
            return null;
        }

        LOG.info("Get ad providers for " + placement);
        List<AdProvider> adProviderList = new ArrayList<>();
        for (AdProviderEntity age : adProviderEntities) {
            LOG.info("AdProvider: " + age.toString());
            AdProviderFactory adProviderFactory = adProviderFactories.get(age.adVendor);
            if (adProviderFactory == null) {
                LOG.error("Failed to get AdProviderFactory by adProviderEntity: " + age);
                continue;
            }

            AdProvider adProvider = adProviderFactory.createAdProvider(activity, placement, age);
            // Native providers get a readiness check bound to this placement. instanceof is false
            // for null, so this check runs safely before the null test below.
            if (adProvider instanceof NativeAdProvider) {
                ((NativeAdProvider) adProvider).adReadyCheck = new AdReadyChecker(placement);
            }
            if (adProvider != null) {
                adProviderList.add(adProvider);
            } else {
                LOG.error("Failed to generate AdProvider for " + placement + "_" + age.name);
            }
        }
        return adProviderList.toArray(new AdProvider[0]);
    }

    /**
     * Asks the registered AdCacheListener whether the placement's cache is ready, after
     * ensureInitialized.
     */
    static final class AdReadyChecker implements AdReadyCheck {
        private String placement;

        public AdReadyChecker(String placement) {
            this.placement = placement;
        }

        /**
         * Reads the config singleton at call time rather than at construction, so a cache listener
         * set after the provider was created is still consulted.
         */
        @Override
        public final boolean isReady() {
            AdConfigManager configManager = AdConfigManager.getInstance();
            String placement = this.placement;
            configManager.ensureInitialized();
            return configManager.adCacheListener.isCacheReady(placement);
        }
    }

    /**
     * Checks run in order: init, network, the global preload switch, then the per-placement show
     * rule. Any failure returns false before anything is created. The preload uses the application
     * context, so the stored presenter can outlive the calling Activity.
     */
    public final boolean preloadAd(Context context, String placement) {
        if (!inited) {
            LOG.error("Is not inited, cancel preloadAd");
            return false;
        }

        if (AdManager.isNetworkUnavailable(context)) {
            LOG.error("Network is not available, cancel preload");
            return false;
        }

        if (!AdConfigManager.getInstance().isPreloadEnabled()) {
            LOG.info("Preload is disabled globally, cancel preloadAd");
            return false;
        }

        if (!AdShowChecker.canShowAd(placement)) {
            LOG.info(placement + " should not show, cancel preload");
            return false;
        }

        LOG.info("preloadAd for " + placement);
        Context appContext = context.getApplicationContext();
        return AdPreloadController.getInstance().preloadAd(appContext, placement);
    }

    /**
     * Readiness is answered by AdManager2 for the given context, not by the preload controller's
     * state.
     */
    public final boolean isAdLoaded(Context context, String placement) {
        if (!inited) {
            LOG.error("Is not inited, return false for isAdLoaded");
            return false;
        }

        AdManager2 adManager2 = AdManager2.getInstance(context);
        return adManager2.isAdReady(placement);
    }

    public static void addAdStatusListener(AdEventListener listener) {
        AdEventDispatcher.getInstance().listeners.add(listener);
    }

    /**
     * Reports the network as unavailable when the connectivity service is missing, when there is
     * no active network, or when the active network says it is not available.
     */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return true;
        }
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return activeInfo == null || !activeInfo.isAvailable();
    }
}
