/*
 * Adapts GarleNo static native ads to NativeAdProvider in stages that share the nativeAd field.
 * fetchAd checks the token, placement and API level, then builds a StaticNativeAdLoader whose
 * listeners turn response, failure, click and impression into eventListener calls; the response
 * handler stores the returned ad. getNativeAdData and getImageUrl read text and the media URL from
 * that ad, and registerView wraps the caller's views in a NativeAdView and renders the ad into it.
 * destroy clears both the loader and the ad before delegating to the base class.
 */
package com.welvelix.common.ad.garleno.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvelix.common.ad.AdResourceIds;
import com.welvelix.common.ad.model.AdCoverViews;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.Logger2;
import com.garleno.sdk.nativeads.AdRequest;
import com.garleno.sdk.nativeads.NativeAd;
import com.garleno.sdk.nativeads.NativeAdView;
import com.garleno.sdk.nativeads.NativeStaticAdsRenderer;
import com.garleno.sdk.nativeads.NativeTypes;
import com.garleno.sdk.nativeads.StaticNativeAd;
import com.garleno.sdk.nativeads.StaticNativeAdLoader;
import com.garleno.sdk.nativeads.ViewMapper;
import com.garleno.sdk.nativeads.converters.NativeAdInfo;
import com.garleno.sdk.nativeads.listeners.NativeAdListener;
import com.garleno.sdk.nativeads.listeners.NativeAdResponseListener;

/**
 * Native ad built with GarleNo's static loader. It needs the separate native token read from the
 * vendor init JSON.
 */
public final class GarlenoNativeAdProvider extends NativeAdProvider {
    private static final Logger2 logger = Logger2.createLogger("GarlenoNativeAdProvider");
    /**
     * Null when the factory's doInit found no nativeAdToken; fetchAd then fails at its first
     * check.
     */
    private String accessToken;
    /**
     * Set only after fetchAd passes its checks; destroy clears it.
     */
    private StaticNativeAdLoader adLoader;
    /**
     * Set only by the response listener; every read path depends on it being non-null.
     */
    private NativeAd nativeAd;
    /**
     * Holds the ad unit id, which the GarleNo builder takes as its placement.
     */
    private String placementId;

    public GarlenoNativeAdProvider(Context context, AdProviderEntity adProviderEntity, String nativeAdAccessToken, String adUnitId) {
        super(context, adProviderEntity);
        this.placementId = adUnitId;
        this.accessToken = nativeAdAccessToken;
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public final void fetchAd() {
        logger.debug("==> fetchAd");
        // Null and zero-length values both fail this check and are reported through onError, not
        // thrown.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(placementId)) {
            logger.error("NativeAdAccessToken or PlacementId is null");
            eventListener.onError("NativeAdAccessToken or PlacementId is null");
            return;
        }
        // View.generateViewId, which registerView uses, exists only from API 17, so older devices
        // are refused before any loader is built.
        if (Build.VERSION.SDK_INT < 17) {
            logger.error("SDK INT is less 17. Don't show ad because the missing of View.generateViewId()");
            eventListener.onError("SDK INT is less 17. Don't show ad because the missing of View.generateViewId()");
            return;
        }

        // User consent is always passed as true and age restriction as false; neither depends on
        // input.
        this.adLoader = (StaticNativeAdLoader) ((StaticNativeAdLoader.Builder) new StaticNativeAdLoader.Builder(adContext, accessToken, placementId)
                .setNativeAdResponseListener(new NativeAdResponseListener() {
            @Override
            public final void onNativeAdResponse(NativeAd nativeAd) {
                GarlenoNativeAdProvider.logger.debug("==> onAdLoaded, " + entity);
                // The parameter shadows the field, hence the qualified this; storing it is what
                // lets registerView and getImageUrl proceed.
                GarlenoNativeAdProvider.this.nativeAd = nativeAd;
                eventListener.onLoad();
            }
        }).setNativeAdListener(new NativeAdListener() {
            @Override
            public final void onFailure(NativeTypes.ErrorCode errCode, Exception exception) {
                logger.warn("==> onError, adProviderStr: " + entity + ", error: " + errCode, exception);
                // String.valueOf(errCode) gives "ErrorCode: null" for a null code.
                eventListener.onError("ErrorCode: ".concat(String.valueOf(errCode)));
            }

            @Override
            public final void onAdClicked() {
                logger.debug("==> onAdClicked");
                // An SDK click is reported to eventListener as onStart.
                eventListener.onStart();
            }

            @Override
            public final void onAdImpression() {
                logger.debug("==> onAdImpression");
                eventListener.onImpression();
            }
        }).setUserConsent(true).setAgeRestrictedUser(false)).build();
        this.adLoader.load(new AdRequest.Builder().build());
        // onDismiss is called directly as soon as load() returns, without waiting for a response
        // or failure.
        eventListener.onDismiss();
    }

    @Override
    public final String getAdUnitId() {
        return placementId;
    }

    @Override
    public final boolean isNativeAd() {
        return true;
    }

    @Override
    public final long getCacheDuration() {
        // Twice the 1800000 returned by the GarleNo interstitial and rewarded providers.
        return 3600000;
    }

    @Override
    public final NativeAdData getNativeAdData() {
        // Precondition: a response must already be stored. Unlike getImageUrl, this reads nativeAd
        // without a null check, so a call before load or after destroy throws
        // NullPointerException. Only headline, body, icon URL and call to action are copied.
        NativeAdData nativeAdData = new NativeAdData();
        NativeAdInfo nativeAdInfo = nativeAd.getNativeAdInfo();
        nativeAdData.headline = nativeAdInfo.getTitle();
        nativeAdData.body = nativeAdInfo.getDescription();
        nativeAdData.iconUrl = nativeAdInfo.getIconUrl();
        nativeAdData.callToAction = nativeAdInfo.getCallToAction();
        return nativeAdData;
    }

    @Override
    public final String getImageUrl() {
        // Null before a load completes and after destroy.
        if (nativeAd != null) {
            return nativeAd.getNativeAdInfo().getMediaUrl();
        }
        return null;
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public final View registerView(Context context, AdCoverViews adCoverViews) {
        // Checks run in order: fetch state, ad presence, then API level. Each failure reports
        // through reportError and returns null.
        if (!fetched) {
            logger.debug("Not fetched, cancel registerViewForInteraction");
            reportError("[Think] Show while not Fetched");
            return null;
        } else if (nativeAd == null) {
            logger.error("[Think] Show while mNativeAd is null");
            reportError("[Think] Show while mNativeAd is null");
            return null;
        } else if (Build.VERSION.SDK_INT < 17) {
            logger.error("SDK INT is less 17. Don't show ad because the missing of View.generateViewId()");
            reportError("SDK INT is less 17. Don't show ad because the missing of View.generateViewId()");
            return null;
        } else {
            // The caller's rootView fills the wrapper's width (-1, MATCH_PARENT) and wraps its
            // content height (-2, WRAP_CONTENT).
            NativeAdView nativeAdView = new NativeAdView(adContext);
            nativeAdView.addView(adCoverViews.rootView, new ViewGroup.LayoutParams(-1, -2));
            // The media view is optional; without a coverViewContainer, the renderer receives null.
            ImageView mediaImageView = adCoverViews.coverViewContainer != null ? createCoverImageView(adCoverViews.coverViewContainer) : null;
            // The media view created here gets a generated id through the API 17 call checked
            // above.
            if (mediaImageView != null) {
                mediaImageView.setId(View.generateViewId());
            }
            // Unlike the checks above, this return does not call reportError.
            if (adCoverViews.adChoiceContainer == null) {
                logger.error("Cannot find adChoiceContainer");
                return null;
            }
            // The privacy icon is rebuilt on every call, and removeAllViews first keeps repeated
            // registerView calls from stacking icons in the container. Width and height are both
            // 12 passed through DimensionUtils.dpToPx.
            ImageView privacyView = new ImageView(adContext);
            privacyView.setImageResource(AdResourceIds.DrawableIds.ic_adchoice);
            privacyView.setId(View.generateViewId());
            adCoverViews.adChoiceContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DimensionUtils.dpToPx(adContext, 12.0f), DimensionUtils.dpToPx(adContext, 12.0f));
            adCoverViews.adChoiceContainer.addView(privacyView, layoutParams);
            // The cast requires the loaded ad to be a StaticNativeAd, or ClassCastException is
            // thrown. After rendering, eventListener.onClick is called and the wrapper holding
            // rootView is returned.
            new NativeStaticAdsRenderer((ViewMapper) new ViewMapper.Builder().setMediaView(mediaImageView).setIconView(adCoverViews.iconView).setCtaButtonView(adCoverViews.callToActionView).setTitleView(adCoverViews.headlineView).setPrivacyView(privacyView).build()).renderAd(nativeAdView, (StaticNativeAd) this.nativeAd);
            eventListener.onClick();
            return nativeAdView;
        }
    }

    @Override
    public final void destroy(Context context) {
        // After this, getImageUrl and registerView both return null; the base class's destroy runs
        // last.
        if (nativeAd != null) {
            nativeAd = null;
        }
        if (this.adLoader != null) {
            this.adLoader = null;
        }
        super.destroy(context);
    }
}
