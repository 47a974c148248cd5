/*
 * Sets up the ad stack once remote config is ready. It loads the remote ad config, and on the
 * first successful run it also registers three provider factories, a Glide-backed image preloader,
 * a preload logger and a global ad event listener. It then sets the presenter factory and the app
 * ad config, initializes each registered factory and marks AdManager as inited. onGtmRefreshed
 * depends on that flag: until setup has finished it only logs, and afterwards it resets and
 * refreshes the ad config and re-initializes every registered factory. The global listener also
 * keeps two counters in AppPrefs for interstitial events during the first day after install.
 */
package com.alsato.boost.application.startup;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.alsato.boost.R;
import com.alsato.boost.ads.AdPresenterFactory;
import com.alsato.boost.ads.AppAdConfig;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.glide.GlideRequests;
import com.welvelix.common.ConfigSource;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.GtmConfigSource;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdEventListener;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.AdStatusListener;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.AdRemoteConfigHolder;
import com.welvelix.common.ad.config.LoadedAd;
import com.welvelix.common.ad.extra.ExtraAdVendorFactory;
import com.welvelix.common.ad.presenter.AdType2;
import com.welvelix.common.ad.preload.AdPreloader;
import com.welvelix.common.ad.think.ThinkAdConfigProvider;
import com.welvelix.common.ad.think.ThinkAdProviderFactory;
import com.welvelix.common.ad.garleno.GarlenoAdVendorFactory;
import com.welvelix.common.track.AnalyticsTracker;

public class AdInitializer extends Initializer {
    /**
     * Shared by the anonymous listeners and PreloadLogger, which all log through it.
     */
    static final Logger2 log = Logger2.createLogger(AdInitializer.class);

    @Override
    public void onGtmReady(final Application application) {
        log.info("==> onGtmReady");
        // 初始化AdConfigHolder
        final ConfigSource configSource = new GtmConfigSource();
        // The parser takes the per-user random number, which LifecycleInitializer.onAppCreate sets
        // to a value from 0 to 99, together with the name of the GTM source.
        ConfigValueParser configValueParser = new ConfigValueParser(AppPrefs.getUserRandomNumber(application), configSource.getSourceName());
        // This runs on every onGtmReady call, outside the inited guard below, so the remote ad
        // config is reloaded even when the AdManager setup is skipped.
        AdRemoteConfigHolder.getInstance().load(configSource, configValueParser);

        // 初始化AdManager
        AdManager adManager = AdManager.getInstance();
        // The flag is set only after every factory has been initialized, so a later onGtmReady
        // does not register the factories and listeners a second time.
        if (!adManager.inited) {
            final ThinkAdProviderFactory thinkAdProviderFactory = new ThinkAdProviderFactory();
            // Each getter reads AppPrefs, AdConfigStrings or resources when it is called rather
            // than here, so any call made after a staging or config change sees the new value.
            ThinkAdProviderFactory.initConfig(application, new ThinkAdConfigProvider() {
                @Override
                public boolean isStagingServer() {
                    return AppPrefs.isUseStagingServer(application);
                }

                @Override
                public int getConfigVersion() {
                    return AdConfigStrings.getConfigVersion();
                }

                @Override
                public String getConfigUrl() {
                    return AdConfigStrings.getConfigUrl();
                }

                @Override
                public String getDefaultString() {
                    return application.getString(R.string.nu);
                }

                @Override
                public String getAdUnitPrefix() {
                    return AdConfigStrings.getAdUnitPrefix(application);
                }

                @Override
                public boolean isAdEnabled() {
                    return AdConfigStrings.isAdEnabled(application);
                }
            });
            // Factories are only registered at this point; their init(application) calls run
            // later, in the loop over adProviderFactories.
            adManager.addAdProviderFactory(thinkAdProviderFactory);

            adManager.addAdProviderFactory(new GarlenoAdVendorFactory());
            adManager.addAdProviderFactory(new ExtraAdVendorFactory());


            // preloadAd starts an asynchronous Glide preload and returns true at once; the caller
            // learns the outcome only through the callback, which receives the same LoadedAd on
            // success.
            AdManager.setAdPreloader(new AdPreloader() {
                @Override
                public boolean preloadAd(final String url, final LoadedAd loadedAd, final PreloadCallback callback) {
                    log.info("Try to preload, url: " + url);
                    RequestBuilder<Drawable> requestBuilder = ((GlideRequests) com.bumptech.glide.Glide.with(application)).load(url)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    log.error("Fail to preload, url: " + url, e);
                                    // A null callback is allowed; the preload still runs and its
                                    // result is only logged.
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                    // Returning false leaves Glide's default failure handling in
                                    // place after the log and callback.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    log.info("Success to preload, url: " + url);
                                    if (callback != null) {
                                        callback.onSuccess(loadedAd);
                                    }
                                    // Returning false lets Glide deliver the resource as usual;
                                    // the callback here only signals that the image is now cached.
                                    return false;
                                }
                            });
                    requestBuilder.preload();
                    return true;
                }

                // Loads directly into the view at IMMEDIATE priority, with no caller callback; the
                // listener only logs the result.
                @Override
                public void loadImage(ImageView imageView, String url) {
                    ((GlideRequests) com.bumptech.glide.Glide.with(application)).load(url).priority(Priority.IMMEDIATE)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    log.error("Fail to load, url: " + url, e);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    log.info("Success to load, url: " + url);
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            });

            AdManager.setPreloadListener(new PreloadLogger());

            // This listener receives events for every presenter, but only the click and close
            // handlers do more than log.
            AdManager.addAdStatusListener(new AdEventListener() {
                @Override
                public void onAdLoaded(String adPresenterStr, AdType2 adType) {
                    log.info("GlobalAdListener, onAdLoaded, adPresenterStr: " + adPresenterStr);
                }

                @Override
                public void onAdShowed(String adPresenterStr, AdType2 adType) {
                    log.info("GlobalAdListener, onAdError, adPresenterStr: " + adPresenterStr);
                }

                @Override
                public void onAdClicked(String adPresenterStr, AdType2 adType) {
                    log.info("GlobalAdListener, onAdShown, adPresenterStr: " + adPresenterStr);

                    // Only interstitial ads are counted; other ad types stop after the log line.
                    if (!AdType2.Interstitial.equals(adType)) {
                        return;
                    }

                    // Only counted within the first day after install
                    if (System.currentTimeMillis() - AppPrefs.getInstallTime(application)
                            > 24 * 60 * 60 * 1000L) {
                        // Once more than 24 * 60 * 60 * 1000 = 86,400,000 ms have passed since the
                        // stored install time, nothing is counted; the L suffix keeps the product
                        // in long arithmetic.
                        return;
                    }
                    // The count persists in AppPrefs, and the event name is "ce_0" followed by the
                    // new count without padding: a stored 2 becomes 3 and sends "ce_03", and a
                    // tenth event sends "ce_010".
                    int adShownCount = AppPrefs.getAdShownEventCount(application);
                    adShownCount += 1;
                    AppPrefs.setAdShownEventCount(application, adShownCount);
                    AnalyticsTracker.getInstance().sendEvent("ce_0" + adShownCount, null);
                }

                @Override
                public void onAdClosed(String adPresenterStr, AdType2 adType) {
                    log.info("GlobalAdListener, onAdClicked, adPresenterStr: " + adPresenterStr);

                    if (!AdType2.Interstitial.equals(adType)) {
                        return;
                    }

                    // Only counted within the first day after install
                    if (System.currentTimeMillis() - AppPrefs.getInstallTime(application)
                            > 24 * 60 * 60 * 1000L) {
                        return;
                    }
                    // Same pattern with a separate counter and the "ce_1" prefix, so the first
                    // counted event sends "ce_11".
                    int adClickedCount = AppPrefs.getAdClickedEventCount(application);
                    adClickedCount += 1;
                    AppPrefs.setAdClickedEventCount(application, adClickedCount);
                    AnalyticsTracker.getInstance().sendEvent("ce_1" + adClickedCount, null);
                }

                @Override
                public void onAdFailed(String adPresenterStr, AdType2 adType) {
                    log.info("GlobalAdListener, onAdRequest, adPresenterStr: " + adPresenterStr);
                }
            });


            AdPresenterFactory presenterFactory = new AdPresenterFactory();
            AppAdConfig appAdConfig = new AppAdConfig(application);

            // Both are assigned before the provider factories are initialized and before inited is
            // set.
            adManager.presenterFactory = presenterFactory;
            AdConfigManager.getInstance().config = appAdConfig;

            // Each non-null factory gets init(application) here; if one throws, inited stays false
            // and onGtmRefreshed keeps returning early.
            for (String name : adManager.adProviderFactories.keySet()) {
                AdProviderFactory providerFactory = adManager.adProviderFactories.get(name);
                if (providerFactory != null) {
                    providerFactory.init(application);
                }
            }
            adManager.inited = true;
            for (Object listener : adManager.registeredObjects) {
            }
        }
    }

    @Override
    public void onGtmRefreshed(Application application) {
        log.info("==> onGtmRefreshed");

        // 更新AdManager
        AdManager adManager = AdManager.getInstance();
        // A refresh that arrives before setup has finished is only logged, and no config reset
        // happens.
        if (!adManager.inited) {
            AdManager.LOG.error("Is not inited, refresh");
            return;
        }

        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        // The config manager is reset before its remote config refreshes, and every registered
        // factory is then re-initialized with the same loop as in onGtmReady.
        adConfigManager.reset();
        adConfigManager.remoteConfig.refresh();
        for (String name : adManager.adProviderFactories.keySet()) {
            AdProviderFactory providerFactory = adManager.adProviderFactories.get(name);
            if (providerFactory != null) {
                providerFactory.init(application);
            }
        }

        AdManager.getInstance();
    }

    /**
     * Installed as AdManager's preload listener in onGtmReady; it only logs, using the tag it is
     * given. As an inner class, each instance holds a reference to its AdInitializer.
     */
    final class PreloadLogger implements AdStatusListener {
        @Override
        public void onLoadStart(String logTag) {
            log.info("Preloading " + logTag);
        }

        @Override
        public void onLoadSuccess(String logTag) {
            log.info("Preloaded " + logTag);
        }

        @Override
        public void onLoadFailed(String logTag) {
            log.info("Failed to preload " + logTag);
        }
    }
}
