/*
 * Loads native or banner ads and renders them into a caller's ViewGroup. loadProvider accepts only
 * native or banner providers that the show checker allows for this presenter, and sets native
 * request options and template layout before loading. setupProvider attaches a callback for each
 * type that feeds the base listener and so the fallback chain. showAd takes the provider that
 * loaded, builds or fetches its view, puts it into the container, optionally inside a padded frame
 * for configured ad sources, then records show times and notifies the listeners. The viewBuilder
 * given at construction is used both at load time and at show time.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.common.util.ArrayUtils;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdConfig;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.model.AdShowRecord;
import com.welvelix.common.ad.view.AdLayoutOptions;
import com.welvelix.common.ad.view.AdViewBuilder;
import com.welvelix.common.ad.view.BaseAdViewBuilder;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.callback.AdInteractionCallback;
import com.welvelix.common.ad.callback.AdStateCallback;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.util.DimensionUtils;

/**
 * 原生和Banner广告的Presenter
 */
public final class NativeAndBannerPresenter extends AdPresenter<com.welvelix.common.ad.presenter.callback.NativeAndBannerPresenterCallback> {


	private static final Logger2 logger4 = Logger2.createLogger(Logger2.decode("290E1B0D290237090B2D05310913152E0B342D020502011B012D"));


	private AdLayoutOptions viewOptions;

	/**
	 * Provides the template layout and style when loading, and binds data, builds views and
	 * receives the shown notification when showing.
	 */
	private AdViewBuilder viewBuilder;

	public NativeAndBannerPresenter(Context context, String presenterName, AdProvider[] adProviders, AdViewBuilder viewBuilder, AdLayoutOptions viewOptions) {
		super(context, presenterName, adProviders);

		this.viewBuilder = viewBuilder;
		this.viewOptions = viewOptions;
	}

	/**
	 * Each setupProvider call sets the one that matches the provider's type; destroy clears both.
	 */
	private AdStateCallback nativeListener;

	private AdInteractionCallback bannerListener;

	@Override
	protected final void loadProvider(Context context, AdProvider adProvider) {
		// Any other provider type is rejected, which lets the base class move on to the next
		// provider.
		if (!((adProvider instanceof BannerAdProvider) || (adProvider instanceof NativeAdProvider))) {
			logger4.info("adsProvider is not valid: " + adProvider);
			if (listener != null) {
				listener.onAdReject();
			}
			return;
		}

		logger4.info("Start to load Ad for " + adProvider.getAdProviderEntity());

		// Per-provider show rules are checked before loading, so a provider that may not be shown
		// is skipped like a rejected one.
		if (!AdShowChecker.canShowAdProvider(presenterName, adProvider.getAdProviderEntity())) {
			if (listener != null) {
				listener.onAdReject();
			}
			return;
		}

		if (adProvider instanceof NativeAdProvider) {
			NativeAdProvider nativeProvider = (NativeAdProvider) adProvider;

			AdConfigManager adConfigManager = AdConfigManager.getInstance();
			AdProviderEntity adProviderEntity = adProvider.getAdProviderEntity();
			// The config must be initialized before its request options for this presenter and
			// provider are read.
			adConfigManager.ensureInitialized();
			nativeProvider.adRequestOptions = adConfigManager.config.getAdRequestOptions(presenterName, adProviderEntity);

			// Template ads render from a layout resource and style taken from the view builder, so
			// both are set before loading.
			if (nativeProvider.isTemplateAd()) {
				nativeProvider.layoutResId = viewBuilder.getTemplateLayout();
				nativeProvider.layoutConfig = viewBuilder.getTemplateStyle();
			}
		}

		adProvider.loadAd(context);
	}

	@Override
	protected final boolean setupProvider(final AdProvider adProvider) {
		// For native providers, onOpen is forwarded to the base listener as loaded, onFinish as
		// clicked and failures as failed.
		if (adProvider instanceof NativeAdProvider) {
			nativeListener = new AdStateCallback() {

				@Override
				public final void onOpen() {
					logger4.info("onNativeAdLoaded");
					if (listener != null) {
						listener.onAdLoaded();
					}
				}


				@Override
				public final void onAdFailedToLoad() {
					logger4.error("onNativeAdFailedToLoad, presenter: "
							+ presenterName + ", provider: " + adProvider.getAdProviderEntity());
					if (listener != null) {
						listener.onAdFailedToLoad();
					}
				}


				@Override
				public final void onFinish() {
					logger4.info("onNativeAdClicked");
					if (listener != null) {
						listener.onAdClicked();
					}
				}
			};

			((NativeAdProvider)adProvider).setNativeAdListener(nativeListener);

			return true;
		}

		// For banner providers, onClick is forwarded as loaded, onClose as clicked, and failures
		// advance the chain.
		if (adProvider instanceof BannerAdProvider) {
			bannerListener = new AdInteractionCallback() {

				@Override
				public final void onClick() {
					logger4.info("onBannerAdLoaded");
					if (listener != null) {
						listener.onAdLoaded();
					}
				}


				@Override
				public final void onAdFailedToLoad() {
					logger4.error("onBannerAdFailedToLoad, presenter: " + presenterName);
					if (listener != null) {
						listener.onAdFailedToLoad();
					}
				}

				@Override
				public final void onClose() {
					logger4.info("onBannerAdClicked");
					if (listener != null) {
						listener.onAdClicked();
					}
				}
			};

			((BannerAdProvider)adProvider).setBannerAdListener(bannerListener);

			return true;
		}

		// Returning false makes loadFromIndex skip this provider.
		logger4.error("Unrecognized ad provider: " + adProvider);
		return false;
	}

	@Override
	protected AdType2 getAdType() {
		return AdType2.NativeAndBanner;
	}


	/**
	 * 把已加载的广告显示到viewGroup中。
	 */
	public final AdShowRecord showAd(Context context, ViewGroup viewGroup) {
		logger4.info("showAd, Presenter: " + presenterName);

		AdShowRecord adShowRecord = new AdShowRecord();

		if (destroyed) {
			logger4.warn("Presenter is destroyed, cancel show Ad");
			return adShowRecord;
		}

		if (!AdShowChecker.canShowAd(presenterName)) {
			logger4.warn("Shouldn't show, cancel show Ad");
			return adShowRecord;
		}

		// Only the provider that reported loaded can be shown; before that, getCurrentProvider
		// returns null.
		AdProvider adProvider = getCurrentProvider();
		if (adProvider == null) {
			logger4.error("No ad provider is loaded, cancel show ad");
			return adShowRecord;
		}

		logger4.info("showAd for "+ presenterName + ", loadedAdProvider: " + adProvider.getAdProviderEntity());

		if (adProvider instanceof NativeAdProvider) {
			NativeAdProvider nativeProvider = (NativeAdProvider) adProvider;
			// Copied to the builder first because the framing check below reads the source info
			// from there.
			viewBuilder.adSourceInfo = nativeProvider.adSourceInfo;

			FrameLayout frameLayout = null;
			View adView;
			// Template ads build their own view; other native ads need data bound into the
			// builder's view first, and missing data stops the show.
			if (nativeProvider.isTemplateAd()) {
				adView = nativeProvider.createAdView(context, null);
			} else {
				NativeAdData adData = nativeProvider.adData;
				if (adData == null) {
					logger4.error("Native ad data is null, cancel show ad");
					return adShowRecord;
				}

				viewBuilder.prepareView(context, viewGroup);
				viewBuilder.bindAdData(context, adData);
				adView = nativeProvider.createAdView(context, viewBuilder.getViewBinder());
			}

			if (adView == null) { // 比如渲染的方法返回NULL。
				logger4.error("The view return by processViews is null. ");
				return adShowRecord;
			}

			// 渲染广告
			BaseAdViewBuilder builder = viewBuilder;
			// The container is cleared so the new ad replaces whatever it held before.
			viewGroup.removeAllViews();
			String adSourceName;
			// A null source info or an empty name leaves the ad unframed.
			if (builder.adSourceInfo != null) {
				adSourceName = builder.adSourceInfo.name;
			} else {
				adSourceName = null;
			}

			// 配置中指定的广告来源放在带边框的容器中显示
			if (!TextUtils.isEmpty(adSourceName) && ArrayUtils.contains(AdConfig.getFramedAdSources(builder.context,
					AdConfigManager.getInstance().getFramedAdSourcesConfig()), adSourceName)) {
				// Reached only for a named source found in the configured framed list: the ad sits
				// inside a frame of frameBackgroundColor with 3 dp padding on each side, and the
				// ad view itself takes framedViewBackgroundColor.
				frameLayout = new FrameLayout(context);
				frameLayout.setBackgroundColor(builder.frameBackgroundColor);
				int framePadding = DimensionUtils.dpToPx(context, 3.0F);
				frameLayout.setPadding(framePadding, framePadding, framePadding, framePadding);
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adView.setBackgroundColor(builder.framedViewBackgroundColor);
				if (builder.padding > 0) {
					adView.setPadding(builder.padding, builder.padding, builder.padding, builder.padding);
				}
				frameLayout.addView(adView, params);
			}

			// Unframed ads go in directly at full width and wrap-content height, with the
			// builder's padding and background colour applied only if set.
			if (frameLayout == null) {
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (builder.padding > 0) {
					adView.setPadding(builder.padding, builder.padding, builder.padding, builder.padding);
				}
				if (builder.hasBackgroundColor) {
					adView.setBackgroundColor(builder.backgroundColor);
				}
				viewGroup.addView(adView, params);
			} else {
				viewGroup.addView(frameLayout, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			final Context finalContext = context;
			final View finalView = adView;

			// Posted to the main thread instead of called inline; the view was added before
			// posting, so the notification runs after it is in place.
			NativeAdProvider.postToMainThread(new Runnable() {
				@Override
				public final void run() {
					viewBuilder.onAdViewShown(finalContext, finalView);
				}
			});
		} else {
			// Any loaded provider that is not native is a banner, because setupProvider and
			// loadProvider accept only these two types.
			BannerAdProvider bannerAdProvider = (BannerAdProvider) adProvider;

			View bannerView = bannerAdProvider.getView();
			if (bannerView == null) {
				logger4.error("adView of bannerAdProvider is null, cancel show ad");
				return adShowRecord;
			}

			// A null container skips inserting the view but still counts as a show.
			if (viewGroup != null) {
				viewGroup.removeAllViews();
				viewGroup.addView(bannerView);
			}

			// Banners are marked as not full screen.
			adShowRecord.fullScreen = false;

			bannerAdProvider.notifyAdShown();

			viewBuilder.onAdViewShown(context, bannerView);
		}

		// One timestamp is shared by the provider record and the presenter record, so the two
		// match.
		long currentTimeMillis = System.currentTimeMillis();

		AdConfigManager adConfigManager = AdConfigManager.getInstance();
		adConfigManager.recordProviderShowTime(presenterName, adProvider.getAdProviderEntity(), currentTimeMillis);
		adConfigManager.recordPresenterShowTime(presenterName, currentTimeMillis);
		if (listener != null) {
			listener.onAdShow();
		}

		adConfigManager.onAdShown(adProvider.getAdProviderEntity().adVendor);

		// 调试模式下提示显示的广告
		if (AdConfigManager.getInstance().isDebugEnabled()) {
			Toast.makeText(this.context, adProvider.getAdProviderEntity().name, Toast.LENGTH_SHORT).show();
		}

		adShowRecord.shown = true;

		return adShowRecord;
	}

	/**
	 * 判断已经加载的Provider的数据是否超时
	 */
	final public boolean isDataTimeout() {
		// Uses the base loaded flag, since this class does not override isLoaded.
		if (!isLoaded()) {
			logger4.info("Not loaded. Data is timeout.");
			return true;
		}

		AdProvider adProvider = getCurrentProvider();
		if (adProvider == null) {
			logger4.error("No ad provider is loaded. Data is timeout.");
			return true;
		}

		// Only native providers have a data timeout check, so a loaded banner is always reported
		// as timed out.
		if (!(adProvider instanceof NativeAdProvider)) {
			logger4.error("Loaded Ad Provider is not NativeAdProvider. Data is timeout.");
			return true;
		}

		return ((NativeAdProvider) adProvider).isDataTimeout();
	}

	@Override
	public void destroy(Context context) {
		logger4.info("destroy");

		// The callbacks are dropped before the base class destroys the providers.
		bannerListener = null;
		nativeListener = null;
		super.destroy(context);
	}

}
