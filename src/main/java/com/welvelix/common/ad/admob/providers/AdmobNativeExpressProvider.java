/*
 * Serves Admob native express ads as a banner-type provider through a NativeExpressAdView with a
 * fixed size. Its flow matches the banner provider's: each loadAd destroys any previous view and
 * builds a new one, SDK events go to the base class's callback, and destroy releases the view
 * before handing off to the base class. getAdTypeName reports "NativeBanner", the same adType
 * string the factory maps to this class.
 */
package com.welvelix.common.ad.admob.providers;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;

public final class AdmobNativeExpressProvider extends BannerAdProvider {

    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("260B020B3D2917130619011D0618090A1D253B14261500190D3B0204"));
    private String adUnitId;
    private AdSize adSize;
    private NativeExpressAdView expressAdView;

    public AdmobNativeExpressProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId, AdSize adSize) {
        super(context, adProviderEntity);

        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    @Override
    public View getView() {
        return expressAdView;
    }

    @Override
    public void loadAd(Context context) {
        if (destroyed) {
            LOG.warn("Provider is destroyed, loadAd:" + entity);
            return;
        }

        LOG.debug("loadAds");

        // Unlike in the banner provider, a throw from destroy here is not caught, and it ends
        // loadAd before a new view exists.
        if (expressAdView != null) {
            expressAdView.setAdListener(null);
            expressAdView.destroy();
        }

        expressAdView = new NativeExpressAdView(adContext);
        expressAdView.setAdUnitId(adUnitId);
        expressAdView.setAdSize(adSize);

        // The view holds this local listener, and setAdListener(null) cuts it off on reload or
        // destroy. The mapping matches the banner's: opened goes to onStart, loaded to onLoad,
        // failure to onError, and impression to onImpression.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                LOG.debug("onAdOpened, " + entity);
                callback.onStart();
            }

            @Override
            public void onAdLoaded() {
                LOG.debug("onAdLoaded, " + entity);
                callback.onLoad();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LOG.warn("Failed to load Admob ads, errorCode:" + errorCode + ", " + entity);
                callback.onError("ErrorCode: " + errorCode);
            }

            @Override
            public void onAdImpression() {
                LOG.verbose("==> onAdImpression, " + entity);
                callback.onImpression();
            }
        };
        expressAdView.setAdListener(adListener);

        try {
            // A plain AdRequest is used here, not the publisher request that the banner and
            // interstitial providers build.
            AdRequest request = new AdRequest.Builder().build();
            expressAdView.loadAd(request);
            // onDismiss (load started) fires only when loadAd does not throw.
            callback.onDismiss();
        } catch (Exception e) {
            LOG.error(e);
            callback.onError("Exception happened when loadAd, ErrorMsg: " + e.getMessage());
        }
    }

    @Override
    public void destroy(Context context) {
        if (expressAdView != null) {
            expressAdView.setAdListener(null);
            expressAdView.destroy();
            expressAdView = null;
        }
        super.destroy(context);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getAdTypeName() {
        return "NativeBanner";
    }
}
