/*
 * Shows an Admob banner through a PublisherAdView and forwards its SDK events to the base class's
 * callback. Each loadAd call tears down any previous view and builds a fresh one with the stored
 * unit id and size. As a result, getView returns null before the first load and a new view object
 * after each reload. destroy releases the view and listener, then hands off to the base class.
 * loadAd does nothing while the base class's destroyed flag is set.
 */
package com.welvelix.common.ad.admob.providers;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;

public final class AdmobBannerProvider extends BannerAdProvider {
    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("260B020B3D251709010A161E0305371D001236031315"));
    private AdListener adListener;
    private PublisherAdView publisherAdView;
    private AdSize adSize;
    private String adUnitId;

    public AdmobBannerProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId, AdSize adSize) {
        super(context, adProviderEntity);

        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    @Override
    public View getView() {
        return publisherAdView;
    }

    @Override
    public void loadAd(Context context) {
        // A destroyed provider ignores loads, so a late call cannot recreate a view.
        if (destroyed) {
            LOG.warn("Provider is destroyed, loadAd:" + entity);
            return;
        }

        // The old view's listener is detached before it is destroyed, so its stale events cannot
        // reach the callback. A destroy error is logged and does not stop the reload.
        if (publisherAdView != null) {
            publisherAdView.setAdListener(null);
            try {
                publisherAdView.destroy();
            } catch (Exception e) {
                LOG.error("destroy AdView throw exception", e);
            }
        }

        // The view is built with the base class's adContext, and the context argument is not used
        // here.
        publisherAdView = new PublisherAdView(adContext);
        publisherAdView.setAdUnitId(adUnitId);
        publisherAdView.setAdSizes(adSize);

        // SDK events map to callback methods: opened goes to onStart, loaded to onLoad, failed to
        // onError with the numeric code, and impression to onImpression.
        adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                LOG.debug("onAdOpened");
                callback.onStart();
            }

            @Override
            public void onAdLoaded() {
                LOG.debug("onAdLoaded");
                callback.onLoad();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LOG.debug("Failed to load Admob ads, ErrorCode: " + errorCode);
                callback.onError("ErrorCode: " + errorCode);
            }

            @Override
            public void onAdImpression() {
                LOG.debug("onAdImpression");
                callback.onImpression();
            }
        };
        publisherAdView.setAdListener(adListener);
        try {
            PublisherAdRequest request = new PublisherAdRequest.Builder().build();
            publisherAdView.loadAd(request);
            // onDismiss (load started) fires only when loadAd does not throw. A throw reports
            // onError instead.
            callback.onDismiss();
        } catch (Exception e) {
            LOG.error(e);
            callback.onError("Exception throws when loadAd. Msg: " + e.getMessage());
        }
    }

    @Override
    public void destroy(Context context) {
        // The view and listener are cleared before super.destroy, so a second call finds the view
        // null and goes straight to the base class.
        if (publisherAdView != null) {
            publisherAdView.setAdListener(null);
            try {
                publisherAdView.destroy();
            } catch (Exception e) {
                LOG.error("destroy AdView throw exception", e);
            }
            publisherAdView = null;
        }
        adListener = null;
        super.destroy(context);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
