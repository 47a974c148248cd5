/*
 * Loads splash ads through the base fallback chain, giving each splash provider a maximum wait
 * time and a container to fill. Callers set timeout and container before loadAd, because
 * loadProvider copies them onto each provider just before loading it. Only load failures are wired
 * back from the provider here, and each one moves the chain to the next provider.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.presenter.AdShowListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.SplashAdProvider;
import com.welvelix.common.ad.callback.AdLoadCallback;

public final class SplashPresenter extends AdPresenter<com.welvelix.common.ad.presenter.callback.SplashAdListener> {



	/**
	 * Splash广告专用。此参数用以指定最大等待时间
	 */
	public long timeout;

	/**
	 * Splash广告专用。Splash广告加载完毕后填充至该容器内。
	 */
	public ViewGroup container;

	public static final Logger2 logger5 = Logger2.createLogger(Logger2.decode("290E1B0D290237090B2D05310913152E0B342D020502011B012D"));
	/**
	 * Replaced on every setupProvider call and cleared by destroy.
	 */
	private AdLoadCallback splashListener;

	/**
	 * Told when the splash ad is shown.
	 */
	public AdShowListener adShowListener;

	protected SplashPresenter() {
		super(null, null, null);
	}

	@Override
	protected final void loadProvider(Context context, AdProvider adProvider) {
		if (!((adProvider instanceof SplashAdProvider))) {
			logger5.info("adsProvider is not valid: " + adProvider);
			if (listener != null) {
				listener.onAdReject();
			}
			return;
		}

		logger5.info("Start to load Ad for " + adProvider.getAdProviderEntity());

		// A provider that the show rules disallow for this presenter is rejected, so the next one
		// is tried.
		if (!AdShowChecker.canShowAdProvider(presenterName, adProvider.getAdProviderEntity())) {
			if (listener != null) {
				listener.onAdReject();
			}
			return;
		}

		SplashAdProvider splashAdProvider = (SplashAdProvider) adProvider;
		// Copied at load time, so later reassigning the presenter's fields does not reach a
		// provider that is already loading.
		splashAdProvider.timeout = timeout;
		splashAdProvider.container = container;

		adProvider.loadAd(context);
	}

	@Override
	protected final boolean setupProvider(final AdProvider adProvider) {
		if (adProvider instanceof SplashAdProvider) {
			// Only onAdFailedToLoad is overridden; it forwards to the base listener, which
			// advances providerIndex.
			splashListener = new AdLoadCallback() {
				@Override
				public final void onAdFailedToLoad() {
					SplashPresenter.logger5.error("onNativeAdFailedToLoad, presenter: "
							+ presenterName + ", provider: " + adProvider.getAdProviderEntity());
					if (listener != null) {
						listener.onAdFailedToLoad();
					}
				}

			};


			((SplashAdProvider) adProvider).setSplashAdListener(splashListener);

			return true;
		}

		logger5.error("Unrecognized ad provider: " + adProvider);
		return false;
	}

	@Override
	protected AdType2 getAdType() {
		return AdType2.Splash;
	}

	@Override
	public void destroy(Context context) {
		logger5.info("destroy");
		splashListener = null;
		// The container is dropped so the presenter no longer holds the caller's view after
		// release.
		container = null;
		super.destroy(context);
	}
}
