/*
 * Drives one ad placement through a fallback chain of providers. loadAd resets the state and calls
 * loadFromIndex, which walks the provider array until a subclass's setupProvider accepts one, then
 * passes it to loadProvider. Results come back through the AdPresenterListener built in loadAd: a
 * failure or rejection advances providerIndex and resumes the walk, and a success marks the
 * presenter loaded and reports the provider's ad to the callback. The providerIndex field and the
 * loading and loaded flags are shared with subclasses through getCurrentProvider and isLoaded.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdEventDispatcher;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.track.AnalyticsTracker;

/**
 * 封装广告平台调用。
 * - 按顺序尝试加载{@link AdProvider}，直到有一个加载成功
 * - 管理AdProvider的生命周期（如销毁）
 * - 上报加载、显示、点击等事件
 */
public abstract class AdPresenter<PresenterCallback extends com.welvelix.common.ad.presenter.callback.PresenterCallback> implements AdPresenterLifecycle<PresenterCallback> {

	private static final Logger2 logger = Logger2.createLogger(Logger2.decode("250E1C011E0326150A1C0131131315"));

	public Context context;
	public boolean destroyed;

	/**
	 * Volatile, so a change made on one thread is visible to the others; while it is true, loadAd
	 * returns without starting a new load.
	 */
	public volatile boolean loading;

	private volatile boolean loaded;

	private volatile boolean adLoadFailed;

	private AdProvider[] providers;

	/**
	 * Index in providers of the provider being tried or, after success, of the one that loaded;
	 * each fresh load resets it to 0.
	 */
	private int providerIndex;

	public PresenterCallback callback;
	public AdPresenterListener listener;

	public String presenterName;

	protected abstract boolean setupProvider(AdProvider adProvider);

	protected abstract void loadProvider(Context context, AdProvider adProvider);

	protected abstract AdType2 getAdType();


	public AdPresenter(Context context, String presenterName, AdProvider[] providers) {
		this.context = context.getApplicationContext();
		this.presenterName = presenterName;
		this.providers = providers;
	}

	/**
	 * Returns only the flag set by onAdLoaded; LoadAndShowPresenter overrides this to also ask the
	 * provider.
	 */
	public boolean isLoaded() {
		return loaded;
	}



	/**
	 * 加载广告。已加载时只回调当前已加载的结果。
	 */
	public final void loadAd(final Context context) {
		AdPresenter.logger.info("loadAd, AdPresenterStr: " + presenterName);

		if (destroyed) {
			AdPresenter.logger.warn("Is destroyed already. just return");
			return;
		}

		if (!AdShowChecker.canShowAd(presenterName)) {
			return;
		}

		// A new listener is built on every call, even when a load is in progress or already done.
		// Callbacks read the listener field at the moment they fire, so in-flight results pass
		// through this listener and retries use this call's context.
		listener = new AdPresenterListener() {

			@Override
			public final void onAdLoaded() {
				AdPresenter.logger.info("==> onAdLoaded, AdPresenter: " + presenterName);

				loaded = true;
				loading = false;
				adLoadFailed = false;

				// Guards the array read below: with 2 providers, an index of 2 names no provider,
				// so the load is reported as failed instead.
				if (providerIndex >= providers.length) {
					logger.error("mAdProviderIndex is invalid, mAdProviderIndex:" + providerIndex + ", mAdProviders.length:" + providers.length);
					adLoadFailed = true;
					if (callback != null) {
						callback.onAdFailedToLoad();
					}
					return;
				}

				AdEventDispatcher.getInstance().onAdLoaded(presenterName, getAdType());
				trackEvent("ad_pre_loaded");

				AdProvider adProvider = providers[providerIndex];

				if (callback != null && adProvider != null) {
					callback.onAdLoaded(adProvider.getLoadedAdInfo());
				}

				AdPresenter.logger.info("Ads Loaded, Presenter:" + presenterName + ", Provider:" + (adProvider != null ? adProvider.getAdProviderEntity() : "null"));
			}

			@Override
			public final void onAdShow() {
				AdPresenter.logger.info("==> onAdShow");
				if (callback != null) {
				}
				trackEvent("ad_pre_show");
				AdEventDispatcher.getInstance().onAdClicked(presenterName, getAdType());
			}

			@Override
			public final void onAdFailedToLoad() {
				AdPresenter.logger.info("==> onAdFailedToLoad, try to load next ads");
				// Example with providers A, B and C: A failing moves the index from 0 to 1 and B
				// is tried; when C fails the index reaches 3 and the chain ends as failed.
				providerIndex++;
				loadFromIndex(context, providerIndex);
			}

			@Override
			public final void onAdReject() {
				AdPresenter.logger.info("==> onAdReject, try to load next ads");
				providerIndex++;
				loadFromIndex(context, providerIndex);
			}

			@Override
			public final void onAdClicked() {
				AdPresenter.logger.info("==> onAdClicked");
				if (callback != null) {
					callback.onAdClicked();
				}
				trackEvent("ad_pre_click");
				AdEventDispatcher.getInstance().onAdClosed(presenterName, getAdType());
			}
		};

		if (loading) {
			AdPresenter.logger.info("Is loading ad, wait for the loading");
			return;
		}

		// A finished load is reused rather than repeated: the callback just receives the current
		// provider's ad info again.
		if (loaded) {
			AdPresenter.logger.info("Already loaded. Just call the onAdLoaded of the Presenter callback");

			if (callback != null && providers[providerIndex] != null) {
				callback.onAdLoaded(providers[providerIndex].getLoadedAdInfo());

			}

			return;
		}

		trackEvent("ad_pre_request");
		AdEventDispatcher.getInstance().onAdFailed(presenterName, getAdType());

		// Resetting the index to 0 restarts the chain from the first provider each time a new load
		// begins.
		loaded = false;
		loading = true;
		adLoadFailed = false;
		providerIndex = 0;
		loadFromIndex(context, providerIndex);
	}

	/**
	 * The loop reads and advances the providerIndex field itself, so the listener callbacks see
	 * the provider that is loading now; the index argument is only checked for sign.
	 */
	private void loadFromIndex(Context context, int index) {
		if (index < 0) {
			throw new IllegalArgumentException("Argument index should not be negative. Index: " + index);
		}

		while (providerIndex < providers.length) {
			AdProvider adProvider = providers[providerIndex];

			// A provider whose setup is refused is skipped without loading. The first accepted one
			// is loaded and the method returns, and the listener callbacks decide what happens
			// next.
			if (setupProvider(adProvider)) {
				loadProvider(context, adProvider);
				return;
			}

			providerIndex++;
		}

		// Reached when every remaining provider was skipped or has failed; the flags are reset so
		// a later loadAd can start over.
		if (providerIndex >= providers.length) {
			AdPresenter.logger.warn("All providers has been tried to load, no one succeeded. AdPresenter: " + this.presenterName);
			adLoadFailed = true;
			loading = false;
			loaded = false;

			if (callback != null) {
				callback.onAdFailedToLoad();
			}

			trackEvent("ad_pre_error");
			AdEventDispatcher.getInstance().onAdShowed(presenterName, getAdType());
		}
	}

	/**
	 * Sent only when the config enables tracking for this presenter, with the presenter name
	 * appended, so ad_pre_show for presenter Main becomes ad_pre_show_Main.
	 */
	private void trackEvent(String event) {
		if (!AdConfigManager.getInstance().shouldTrackEvent(presenterName)) {
			return;
		}
		AnalyticsTracker.getInstance().sendEvent(event + "_" + presenterName, null);
	}

	@Override
	public void destroy(Context context) {
		if (providers != null) {
			for (AdProvider provider : providers) {
				provider.destroy(context);
			}
		}
		destroyed = true;
		listener = null;
	}

	public final AdProvider getCurrentProvider() {
		// Returns null until a load has succeeded; after that, the provider at providerIndex,
		// which is the one that reported loaded.
		if (!loaded) {
			logger.warn("Is not loaded");
			return null;
		}
		if (providers == null) {
			logger.info("AdProviders is null");
			return null;
		}

		return providers[providerIndex];
	}
}
