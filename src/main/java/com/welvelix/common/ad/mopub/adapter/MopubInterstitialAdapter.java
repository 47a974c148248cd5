/*
 * Wraps a MoPub interstitial as an InterstitialAdProvider. loadAd replaces any previous
 * MoPubInterstitial, attaches a listener that maps SDK events onto adListener, and starts loading.
 * showAd and isReady act on that instance afterwards, and destroy detaches and releases it. Until
 * loadAd has run, showAd does nothing and isReady is false.
 */
package com.welvelix.common.ad.mopub.adapter;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;

public final class MopubInterstitialAdapter extends InterstitialAdProvider {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("2A001F113D2E18130A1D172B0E020E0E03253B3704081906003A15"));
    private String adUnitId;
    private MoPubInterstitial interstitial;
    private MoPubInterstitial.InterstitialAdListener listener;

    public MopubInterstitialAdapter(Context context, AdProviderEntity providerEntity, String adUnitId) {
        super(context, providerEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public void showAd(Context context) {
        logger.debug("showAd, provider entity: " + entity + ", ad unit id:" + adUnitId);
        // Does nothing before loadAd has run. onClick (shown) is reported here right after show(),
        // which is why onInterstitialShown is left empty.
        if (interstitial != null) {
            interstitial.show();
            adListener.onClick();
        }
    }

    @Override
    public void loadAd(Context context) {
        logger.debug("loadAd, provider entity: " + entity + ", ad unit id:" + adUnitId);
        // The old instance's listener is removed before its destroy, so its late events no longer
        // reach adListener.
        if (interstitial != null) {
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
        // Built with the context argument rather than the base class adContext.
        interstitial = new MoPubInterstitial(context, adUnitId);

        listener = new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                logger.debug("==> onAdLoaded");
                adListener.onLoad();
            }

            // A null errorCode is logged as null and is still reported to adListener.
            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                logger.warn("==> onError, " + (errorCode != null ? errorCode.toString() : "null"));
                adListener.onError("Error code: " + errorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                logger.info("==> onAdClicked");
                adListener.onStart();
            }

            // Dismissal is reported as onVideoEnd, and a click as onStart.
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                logger.debug("==> onInterstitialDismissed");
                adListener.onVideoEnd();
            }
        };
        interstitial.setInterstitialAdListener(listener);
        // onDismiss is called right after load starts, before the SDK reports a result through
        // listener.
        interstitial.load();
        adListener.onDismiss();
    }


    @Override
    public boolean isReady() {
        // False before loadAd, after destroy, and until the SDK holds a loaded ad.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void destroy(Context context) {
        if (interstitial != null) {
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
            interstitial = null;
        }
        listener = null;
        super.destroy(context);
    }

    @Override
    public long getCacheDuration() {
        // 30 × 60 × 1000 = 1,800,000 ms, thirty minutes. The L suffix makes the product a long.
        return 30 * 60 * 1000L;
    }

    @Override
    public long getTimeoutMillis() {
        return 60000;
    }
}
