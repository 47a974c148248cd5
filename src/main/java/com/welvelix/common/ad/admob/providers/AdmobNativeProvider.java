/*
 * Loads one Admob unified native ad and binds it into views supplied by the caller. fetchAd starts
 * an AdLoader whose loaded callback stores the ad in nativeAd, while a separate AdListener reports
 * failures, clicks and impressions to the base class's eventListener. getNativeAdData copies text
 * and icon fields out of the stored ad. As a side effect, it also sets the image URL and
 * image-only flag that getImageUrl and isImageOnly return. registerView wraps the cover layout in
 * a UnifiedNativeAdView, adds an image view or a 16:9 media view for the cover, and attaches the
 * ad. destroy frees the ad and clears adListener, so any load that arrives afterwards is destroyed
 * instead of kept.
 */
package com.welvelix.common.ad.admob.providers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.admob.AspectRatioMediaView;
import com.welvelix.common.ad.model.AdCoverViews;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;

import java.util.List;

public final class AdmobNativeProvider extends NativeAdProvider {
    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("260B020B3D2917130619011E03261500190D3B0204"));
    private AdListener adListener;
    private String adUnitId;
    private UnifiedNativeAd nativeAd;
    /**
     * imageUrl and imageOnly are refreshed only by getNativeAdData, so read them after calling it.
     */
    private String imageUrl;
    private boolean imageOnly;

    public AdmobNativeProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);

        this.adUnitId = adUnitId;
    }

    /**
     * onLoad comes from the unified-native listener. adListener handles failure, click and
     * impression only.
     */
    @Override
    public void fetchAd() {
        adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                LOG.verbose("==> onAdOpened, " + entity);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LOG.verbose("==> onAdFailedToLoad: " + errorCode + ", " + entity);
                eventListener.onError("Error code: " + errorCode);
            }

            @Override
            public void onAdClicked() {
                LOG.verbose("==> onAdClicked, " + entity);
                eventListener.onStart();
            }

            @Override
            public void onAdImpression() {
                LOG.verbose("==> onAdImpression, " + entity);
                eventListener.onImpression();
            }
        };

        LOG.debug("VideoStartMuted: " + startMuted);

        // setReturnUrlsForImageAssets(true) asks the SDK for image URIs, which getNativeAdData
        // reads. The startMuted value comes from the base class.
        AdLoader adLoader = new AdLoader.Builder(adContext, adUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        LOG.debug("==> onUnifiedNativeAdLoaded");
                        // A null adListener means destroy ran while the load was in flight, so the
                        // new ad is freed rather than stored.
                        if (adListener == null) {
                            unifiedNativeAd.destroy();
                            return;
                        }
                        // A newer ad replaces the stored one. The old one is destroyed unless the
                        // SDK delivered the same object again.
                        if (nativeAd != null && nativeAd != unifiedNativeAd) {
                            nativeAd.destroy();
                        }
                        nativeAd = unifiedNativeAd;
                        eventListener.onLoad();
                    }
                })
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(startMuted)
                                .build())
                        .build())
                .build();

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        // onDismiss fires right after the load request, and the result arrives later through the
        // loaded or failed callback.
        eventListener.onDismiss();
    }

    @Override
    public NativeAdData getNativeAdData() {
        // Returns null until an ad has loaded, and again after destroy.
        if (nativeAd == null) {
            return null;
        }
        NativeAdData data = new NativeAdData();
        data.headline = nativeAd.getHeadline();
        data.body = nativeAd.getBody();
        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is used. With no images, imageUrl keeps whatever an earlier call
        // set.
        if (images != null && images.size() > 0) {
            imageUrl = images.get(0).getUri().toString();
        }
        // No video content means image-only; for example, a video ad sets imageOnly to false.
        imageOnly = !nativeAd.getVideoController().hasVideoContent();
        if (nativeAd.getIcon() != null) {
            data.iconUrl = nativeAd.getIcon().getUri().toString();
        }
        data.callToAction = nativeAd.getCallToAction();

        return data;
    }

    @Override
    public boolean isImageOnly() {
        return imageOnly;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void destroy(Context context) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = null;
        adListener = null;
        super.destroy(context);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public View registerView(Context context, AdCoverViews adCoverView) {
        // fetched comes from the base class. Both guards report an error through reportError and
        // return null instead of a view.
        if (!fetched) {
            LOG.debug("Not fetched, cancel registerViewForInteraction");
            reportError("[Think]Show while not Fetched");
            return null;
        }

        if (nativeAd == null) {
            reportError("[Think]Show while mNativeAd is null");
            return null;
        }

        UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(context);
        // The caller's root view fills the wrapper's width and wraps its height. Each asset view
        // is registered so the SDK can track interaction with it.
        unifiedNativeAdView.addView(adCoverView.rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        unifiedNativeAdView.setHeadlineView(adCoverView.headlineView);
        unifiedNativeAdView.setBodyView(adCoverView.bodyView);
        unifiedNativeAdView.setCallToActionView(adCoverView.callToActionView);
        unifiedNativeAdView.setIconView(adCoverView.iconView);
        if (adCoverView.coverViewContainer != null) {
            // Without a video controller or video content, the cover is an image view from
            // createCoverImageView. If that returns null, no image view is registered.
            if (nativeAd.getVideoController() == null || !nativeAd.getVideoController().hasVideoContent()) {
                LOG.debug("Show Native Image Ad.");
                ImageView imageView = createCoverImageView(adCoverView.coverViewContainer);
                if (imageView != null) {
                    unifiedNativeAdView.setImageView(imageView);
                }
            } else {
                LOG.debug("Show Native Video Ad.");
                // Video ads get a 16:9 media view that replaces everything already in the cover
                // container.
                AspectRatioMediaView mediaView = new AspectRatioMediaView(adContext);
                mediaView.aspectWidth = 16;
                mediaView.aspectHeight = 9;
                adCoverView.coverViewContainer.removeAllViews();
                adCoverView.coverViewContainer.addView(mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                unifiedNativeAdView.setMediaView(mediaView);
            }
        } else {
            LOG.debug("No cover view container, don't show cover");
        }

        // setNativeAd is called after all asset views are set, so the SDK binds the ad to the
        // complete layout.
        unifiedNativeAdView.setNativeAd(nativeAd);

        // onClick (shown) is reported as soon as the view is built, before it is attached to any
        // window.
        eventListener.onClick();

        return unifiedNativeAdView;
    }

    @Override
    public long getCacheDuration() {
        // One hour: 3,600,000 ms.
        return 60 * 60 * 1000;
    }
}
