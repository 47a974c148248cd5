/*
 * Adds a show step to the fallback loader, for ads that are loaded first and shown later on
 * request. Subclasses choose which providers they support, attach callbacks in setupProvider and
 * display the ad in showProvider. showAd checks the destroyed flag and the show rules, shows the
 * current provider, then reports the show and records the vendor, provider and presenter show
 * times.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.widget.Toast;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.model.AdShowRecord;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.LoadAndShowAdProvider;

/**
 * 先加载、再由调用方主动显示的广告Presenter。
 */
public abstract class LoadAndShowPresenter<PresenterCallback extends com.welvelix.common.ad.presenter.callback.PresenterCallback> extends AdPresenter<PresenterCallback> {


	private static final Logger2 logger2 = Logger2.createLogger(Logger2.decode("2B000E001E0912340700131E0326150A1C0131131315"));

	@Override
	protected abstract boolean setupProvider(AdProvider adProvider);

	protected abstract boolean isSupportedProvider(AdProvider adProvider);

	abstract protected void showProvider(Context context, AdProvider adProvider);


	LoadAndShowPresenter(Context context, String presenterName, AdProvider[] providers) {
		super(context, presenterName, providers);
	}


	/**
	 * Loaded means a provider has reported success and that same provider's isAdLoaded still
	 * returns true.
	 */
	@Override
	public final boolean isLoaded() {
		AdProvider loadedAdProvider = getCurrentProvider();
		if (loadedAdProvider == null) {
			logger2.info("No Loaded Provider");
			return false;
		}

		if (!isSupportedProvider(loadedAdProvider)) {
			logger2.info("Unrecognized adProvider. AdProvider: " + loadedAdProvider);
			return false;
		}

		// The cast relies on every provider accepted by isSupportedProvider being a
		// LoadAndShowAdProvider.
		return ((LoadAndShowAdProvider)loadedAdProvider).isAdLoaded();
	}

	/**
	 * 加载指定的Provider，不支持的Provider会被拒绝，以便尝试下一个
	 */
	@Override
	protected final void loadProvider(Context context, AdProvider adProvider) {
		if (destroyed) {
			// 已经释放
			logger2.warn("Presenter is destroyed, cancel loadAd");
			return;
		}

		// Rejecting through the listener advances providerIndex and tries the next provider, so an
		// unsupported entry does not end the chain.
		if (adProvider == null || !isSupportedProvider(adProvider)) {
			logger2.info("adsProvider is not valid: " + adProvider);
			if (listener != null) {
				listener.onAdReject();
			}
			return;
		}

		setupProvider(adProvider);
		adProvider.loadAd(context);
	}


	public final AdShowRecord showAd(Context context) {
		logger2.info("showAd");

		AdShowRecord adShowRecord = new AdShowRecord();

		if (destroyed) {
			logger2.warn("Presenter is destroyed, cancel show Ad");
			return adShowRecord;
		}

		if (!AdShowChecker.canShowAd(presenterName)) {
			logger2.warn("Shouldn't show, cancel show Ad");
			return adShowRecord;
		}

		AdProvider adProvider = getCurrentProvider();
		// A null provider from getCurrentProvider also fails the instanceof check in the shown
		// subclass, so an unloaded presenter returns the record as created.
		if (!isSupportedProvider(adProvider)) {
			logger2.error("adProvider is not LoadAndShowAdProvider, cancel show ad");
			return adShowRecord;
		}

		showProvider(context, adProvider);

		if (listener != null) {
			listener.onAdShow();
		}

		// The bookkeeping below runs only after showProvider has been called.
		AdProviderEntity adProviderEntity = adProvider.getAdProviderEntity();

		AdConfigManager adConfigManager = AdConfigManager.getInstance();
		adConfigManager.onAdShown(adProviderEntity.adVendor);

		// 调试模式下提示显示的广告
		if (AdConfigManager.getInstance().isDebugEnabled()) {
			Toast.makeText(this.context, this.presenterName + ", " + adProviderEntity.name, Toast.LENGTH_SHORT).show();
		}

		adConfigManager.recordProviderShowTime(this.presenterName, adProviderEntity, System.currentTimeMillis());
		adConfigManager.recordPresenterShowTime(this.presenterName, System.currentTimeMillis());

		// Everything shown through this path is marked full screen, while banners in
		// NativeAndBannerPresenter are marked otherwise.
		adShowRecord.shown = true;
		adShowRecord.fullScreen = true;

		return adShowRecord;
	}
}
