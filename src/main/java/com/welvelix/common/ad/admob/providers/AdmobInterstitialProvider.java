/*
 * Loads and shows a full-screen Admob interstitial through PublisherInterstitialAd, reporting SDK
 * events to the base class's adListener. loadAd replaces any previous ad object with a new one.
 * showAd and isReady both test that same object's loaded state, so a show call made before loading
 * completes only logs. destroy drops the ad and its SDK listener.
 */
package com.welvelix.common.ad.admob.providers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;

public final class AdmobInterstitialProvider extends InterstitialAdProvider {

    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("260B020B3D2E18130A1D172B0E020E0E03253B3704081906003A15"));
    private AdListener sdkListener;
    private String adUnitId;
    private PublisherInterstitialAd interstitialAd;

    public AdmobInterstitialProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);

        this.adUnitId = adUnitId;
    }

    @Override
    public void loadAd(Context context) {
        LOG.debug("loadAd, provider entity: " + entity + ", ad unit id:" + adUnitId);
        try {
            // The previous ad only has its listener detached, so any late events from it cannot
            // reach adListener after it is replaced.
            if (interstitialAd != null) {
                interstitialAd.setAdListener(null);
            }
            interstitialAd = new PublisherInterstitialAd(adContext);
            interstitialAd.setAdUnitId(adUnitId);
            // Mapping: loaded goes to onLoad, impression to onImpression, leaving the app (treated
            // as a click) to onStart, load failure to onError, and close to onVideoEnd. Opened is
            // only logged.
            sdkListener = new AdListener() {

                @Override
                public void onAdLoaded() {
                    LOG.debug("==> onAdLoaded, " + entity);
                    adListener.onLoad();
                }

                @Override
                public void onAdImpression() {
                    LOG.debug("==> onAdImpression, " + entity);
                    adListener.onImpression();
                }

                @Override
                public void onAdLeftApplication() {
                    LOG.debug("==> onAdLeftApplication " + entity + " and it is clicked.");
                    adListener.onStart();
                }

                @Override
                public void onAdOpened() {
                    LOG.debug("==> onAdOpened " + entity);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LOG.debug("==> onAdFailedToLoad " + entity + ", errorCode:" + errorCode);
                    adListener.onError("Error code: " + errorCode);
                }

                @Override
                public void onAdClosed() {
                    LOG.debug("==> onAdClosed, " + entity);
                    adListener.onVideoEnd();
                }
            };
            interstitialAd.setAdListener(sdkListener);

            PublisherAdRequest request = new PublisherAdRequest.Builder().build();
            interstitialAd.loadAd(request);
            // onDismiss marks that the load has started. It is skipped when anything above throws,
            // and onError is reported instead.
            adListener.onDismiss();
        } catch (Exception e) {
            LOG.error(e);
            adListener.onError("Exception happened when loadAd, ErrorMsg: " + e.getMessage());
        }
    }

    @Override
    public void destroy(Context context) {
        if (interstitialAd != null) {
            // Detaching the listener stops any further SDK events from reaching adListener after
            // destroy.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        sdkListener = null;
    }

    @Override
    public void showAd(Context context) {
        LOG.debug("showAd, provider entity: " + entity + ", ad unit id:" + adUnitId);

        // Both checks are needed. Before the first load the field is null, and after a load starts
        // isLoaded stays false until the ad has loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // onClick (shown) is reported right after show() is called, not from an ad callback.
            adListener.onClick();
        } else {
            LOG.debug("InterstitialAd is not loaded, cancel showing");
        }
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public long getCacheDuration() {
        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        return 60 * 60 * 1000;
    }
}
