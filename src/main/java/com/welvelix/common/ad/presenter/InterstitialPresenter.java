/*
 * Presents full-screen interstitial ads. setupProvider accepts only InterstitialAdProvider and
 * attaches a callback that forwards load, failure and click events to the base listener, so the
 * inherited fallback chain moves on when a provider fails. Showing goes through
 * LoadAndShowPresenter.showAd, which calls showProvider on the loaded provider.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.callback.AdRewardCallback;

/**
 * 插屏广告。
 */
public final class InterstitialPresenter extends LoadAndShowPresenter<com.welvelix.common.ad.presenter.callback.InterstitialPresenterCallback> {

	private static final Logger2 logger3 = Logger2.createLogger(Logger2.decode("2E011B012D14020E1B0605332612371D0A173A0902021D"));

	/**
	 * Replaced on each setupProvider call, so it belongs to the provider that was set up most
	 * recently.
	 */
	private AdRewardCallback listener3;

	public InterstitialPresenter(Context context, String presenterName, AdProvider[] providers) {
		super(context, presenterName, providers);
	}


	@Override
	protected boolean isSupportedProvider(AdProvider adProvider) {
		return adProvider instanceof InterstitialAdProvider;
	}



	@Override
	protected boolean setupProvider(AdProvider adProvider) {
		if (!(adProvider instanceof InterstitialAdProvider)) {
			logger3.info("Unrecognized adProvider, adProvider: " + adProvider);
			return false;
		}

		// Load, failure and click events go to the base listener, which runs the fallback chain
		// and tracking; onReward goes straight to the presenter callback as onAdClosed.
		listener3 = new AdRewardCallback() {
			@Override
			public final void onAdLoaded() {
				logger3.info(presenterName + " loaded");
				if (listener != null) {
					listener.onAdLoaded();
				}
			}


			@Override
			public final void onAdFailedToLoad() {
				logger3.info(presenterName + " failed to load");
				if (listener != null) {
					listener.onAdFailedToLoad();
				}
			}


			@Override
			public final void onAdClicked() {
				logger3.info(presenterName + " clicked");
				if (listener != null) {
					listener.onAdClicked();
				}
			}


			@Override
			public final void onReward() {
				logger3.info(presenterName + " closed");
				if (callback != null) {
					callback.onAdClosed();
				}
			}
		};

		((InterstitialAdProvider)adProvider).setInterstitialAdListener(listener3);

		return true;
	}

	@Override
	protected AdType2 getAdType() {
		return AdType2.Interstitial;
	}


	@Override
	protected void showProvider(Context context, AdProvider adProvider) {
		// Any other provider type is ignored here and nothing is shown.
		if (!(adProvider instanceof InterstitialAdProvider)) {
			logger3.info("Unrecognized adProvider, adProvider: " + adProvider);
			return;
		}

		((InterstitialAdProvider) adProvider).showAd(context);
	}


	@Override
	public void destroy(Context context) {
		// Cleared before the base destroy tears down the providers.
		listener3 = null;

		super.destroy(context);
	}

}
