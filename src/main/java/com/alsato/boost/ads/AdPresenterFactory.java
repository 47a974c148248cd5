package com.alsato.boost.ads;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.InterstitialPresenter;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.view.AdLayoutOptions;
import com.welvelix.common.ad.view.DefaultNativeAdRender;

/**
 * Maps placement names to presenters. Case labels must match exactly the strings that callers and
 * the ad config use, since a misspelled or new placement falls to the default branch.
 */
public class AdPresenterFactory implements com.welvelix.common.ad.AdPresenterFactory {

    private static final Logger2 logger = Logger2.createLogger(AdPresenterFactory.class);

    @Override
    public final NativeAndBannerPresenter createPresenter(Context context, String placement, AdProvider[] adProviders) {

        // Switching on a null placement throws NullPointerException instead of reaching the
        // default branch.
        switch (placement) {
            case "AntivirusTaskResultTopCard":
            case "BatterySaverTaskResultTopCard":
            case "ChargeBoostTaskResultTopCard":
            case "CpuCoolerTaskResultTopCard":
            case "JunkCleanTaskResultTopCard":
            case "MemoryBoostTaskResultTopCard":
            case "NetworkAnalysisTaskResultTopCard":
            case "NotificationCleanTaskResultTopCard":
            case "SimilarPhotosTaskResultTopCard":
            case "ResidualJunkCleanDialog":
            case "ApkCleanDialog":
            case "AppExitDialog":
            case "MemoryBoostTopCard":
            case "NotificationCleanTopCard":
            case "GameBoostMainTopCard":
            case "AutoBoost":
            case "OneTapBoost":
            case "ChargeMonitor":
            // MVPNative must stay listed, because MvpAdManager redirects native placements to it
            // when the shared unit is enabled.
            case "MVPNative":
            {
                DefaultNativeAdRender viewBuilder = new DefaultNativeAdRender(context, placement);
                AdLayoutOptions layoutOptions = new AdLayoutOptions(context, placement);
                return new NativeAndBannerPresenter(context, placement, adProviders, viewBuilder, layoutOptions);
            }
            // These two share the generic card layout, while the AppLock small and bottom cards
            // below use their own layout classes.
            case "SafeBrowserBottomCard":
            case "AppLockTopCard": {
                CardAdPresenter presenter = new CardAdPresenter(context, placement);
                AdLayoutOptions layoutOptions = new AdLayoutOptions(context, placement);
                return new NativeAndBannerPresenter(context, placement, adProviders, presenter, layoutOptions);
            }
            case "AppLockTopCardSmall":
            {
                AppLockTopCardSmallAdPresenter presenter = new AppLockTopCardSmallAdPresenter(context, placement);
                AdLayoutOptions layoutOptions = new AdLayoutOptions(context, placement);
                return new NativeAndBannerPresenter(context, placement, adProviders, presenter, layoutOptions);
            }
            case "AppLockBottomCard":
            {
                AppLockBottomCardAdPresenter presenter = new AppLockBottomCardAdPresenter(context, placement);
                AdLayoutOptions layoutOptions = new AdLayoutOptions(context, placement);
                return new NativeAndBannerPresenter(context, placement, adProviders, presenter, layoutOptions);
            }
            // Unknown placements yield null after a warning, so callers must check for null before
            // use.
            default:
                logger.warn("Unknown adPresenter: " + placement);
                return null;
        }
    }

    @Override
    public final InterstitialPresenter createBannerPresenter(Context context, String placement, AdProvider[] adProviders) {

        switch (placement) {
            case "JunkCleanTaskResultInterstitial":
            case "ClipBoardManagerTaskResultInterstitial":
            case "CpuCoolerTaskResultInterstitial":
            case "SimilarPhotosTaskResultInterstitial":
            case "AppManagerUninstallAppTaskResultInterstitial":
            case "NotificationCleanTaskResultInterstitial":
            case "ChargeBoostTaskResultInterstitial":
            case "BatterySaverTaskResultInterstitial":
            case "NetworkAnalysisTaskResultInterstitial":
            case "MemoryBoostTaskResultInterstitial":
            case "MainEnterInterstitial":
            case "GameBoostMainEnterInterstitial":
            // MVPInterstitial must stay listed, because MvpAdManager loads it in place of the
            // others when the shared interstitial is enabled.
            case "MVPInterstitial":
            case "FreeManInterstitial":
            case "AppManagerMainInterstitial":
            case "ClipBoardMainInterstitial":
            case "SafeBrowserMainInterstitial":
            case "DeviceStatusMainInterstitial":
            case "AppDiaryMainInterstitial":
            // All interstitial placements share one presenter type and differ only by the
            // placement name passed on.
            case "AntivirusTaskResultInterstitial": {
                return new InterstitialPresenter(context, placement, adProviders);
            }
            default:
                logger.warn("Unknown adPresenter: " + placement);
                return null;
        }
    }
}
