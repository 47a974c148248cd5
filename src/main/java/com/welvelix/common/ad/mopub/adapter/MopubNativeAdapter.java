/*
 * Loads MoPub native ads and renders them into the host's template layout as a NativeAdProvider.
 * fetchAd creates a MoPubNative loader, registers renderers in a fixed order (Google Play
 * Services, MoPub video, MoPub static, then the factories in MopubRendererRegistry), and sends the
 * request. The network listener keeps the loaded NativeAd and relays events to eventListener.
 * registerView turns the kept ad into a View through AdapterHelper and adjusts its media and
 * ad-choices views. Both binders are built from layoutResId and layoutConfig ids, and any missing
 * id stops the chain of renderer registration.
 */
package com.welvelix.common.ad.mopub.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.model.AdCoverViews;
import com.welvelix.common.ad.model.AdLayoutConfig;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.mopub.MopubRendererFactory;
import com.welvelix.common.ad.mopub.MopubRendererRegistry;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;

import java.util.EnumSet;
import java.util.List;

public final class MopubNativeAdapter extends NativeAdProvider {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("2A001F113D2917130619011E03261500190D3B0204"));

    private String adUnitId;

    /**
     * The loader and both listeners are recreated on each fetchAd. nativeAd holds the latest
     * loaded ad until a newer load or destroy replaces it.
     */
    private MoPubNative nativeLoader;
    private NativeAd nativeAd;
    private MoPubNative.MoPubNativeNetworkListener nativeListener;
    private NativeAd.MoPubNativeEventListener moPubEventListener;


    public MopubNativeAdapter(Context context, AdProviderEntity providerEntity, String adUnitId) {

        super(context, providerEntity);
        this.adUnitId = adUnitId;
    }

    /**
     * Below API 17 it reports onError and returns before any loader exists. A renderer setup
     * failure also calls onError, and onDismiss then follows in the same call.
     */
    @Override
    @SuppressLint("ObsoleteSdkInt")
    public void fetchAd() {
        // View.generateViewId was added in API 17 (JELLY_BEAN_MR1), which the log message gives as
        // the reason to stop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            logger.warn("SDK INT is less 17. Don't show ad because the missing of View.generateViewId()");
            eventListener.onError("SDK INT is less 17. Don't show ad because the missing of View.generateViewId()");
            return;
        }

        // Attached to each loaded ad so that impressions and clicks reach eventListener.
        moPubEventListener = new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                logger.debug("onImpression");
                eventListener.onImpression();
            }

            @Override
            public void onClick(View view) {
                logger.debug("onClick");
                eventListener.onStart();
            }
        };

        nativeListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd ad) {
                logger.debug("==> onAdLoaded, " + MopubNativeAdapter.this.entity);
                // The loaded ad is kept for registerView, and a later load replaces it.
                if (nativeAd != null && nativeAd != ad) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                // The event listener is attached to each ad in turn, so a replacement ad also
                // reports impressions and clicks.
                nativeAd.setMoPubNativeEventListener(moPubEventListener);
                eventListener.onLoad();
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // A failed load leaves any earlier nativeAd in place, so registerView can still
                // build that one.
                logger.warn("==> onAdFailedToLoad, ErrorCode: " + errorCode);
                eventListener.onError("ErrorCode: " + errorCode);
            }
        };
        // Built with adContext from the base class rather than a caller-supplied context.
        nativeLoader = new MoPubNative(adContext, adUnitId, nativeListener);

        // Admob Native

        GooglePlayServicesAdRenderer admobRenderer = null;
        // Each renderer gets its own binder. The renderers are nested, so each is registered only
        // if the one before it was. A missing binder reports onError but does not return, so
        // the request below is still sent.
        MediaViewBinder binder = buildMediaBinder();
        if (binder != null) {
            admobRenderer = new GooglePlayServicesAdRenderer(binder);
        }
        if (admobRenderer == null) {
            logger.warn("AdmobAdRenderer is null");
            eventListener.onError("AdmobAdRenderer is null");
        } else {
            nativeLoader.registerAdRenderer(admobRenderer);
            // Video
            MoPubVideoNativeAdRenderer videoNativeAdRenderer = null;
            // buildMediaBinder is called again to get a second binder. With the config unchanged,
            // it succeeds exactly when the first call did.
            MediaViewBinder binder2 = buildMediaBinder();
            if (binder2 != null) {
                videoNativeAdRenderer = new MoPubVideoNativeAdRenderer(binder2);
            }
            if (videoNativeAdRenderer == null) {
                logger.warn("NativeVideoAdRenderer is null");
                eventListener.onError("NativeVideoAdRenderer is null");
            } else {
                nativeLoader.registerAdRenderer(videoNativeAdRenderer);

                // Static
                MoPubStaticNativeAdRenderer staticAdRenderer = null;
                // The static binder needs coverImageViewResId in place of mopubMediaLayoutResId,
                // so it can fail where both media binders succeeded.
                ViewBinder.Builder builder = buildStaticBinder();
                if (builder != null) {
                    staticAdRenderer = new MoPubStaticNativeAdRenderer(builder.build());
                }
                if (staticAdRenderer == null) {
                    logger.warn("StaticAdRenderer is null");
                    eventListener.onError("StaticAdRenderer is null");
                } else {
                    nativeLoader.registerAdRenderer(staticAdRenderer);

                    // Registry factories are registered last, and only when all three built-in
                    // renderers were registered. An empty list adds nothing.
                    List<MopubRendererFactory> factories = MopubRendererRegistry.getInstance().renderers;
                    for (MopubRendererFactory factory : factories) {
                        buildStaticBinder();
                        MoPubAdRenderer renderer = factory.createRenderer();
                        nativeLoader.registerAdRenderer(renderer);
                    }
                }
            }
        }

        // Asks the SDK for the five assets the template shows: title, text, icon, main image and
        // call-to-action text.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

        RequestParameters requestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();

        nativeLoader.makeRequest(requestParameters);
        // onDismiss (ad requested) follows makeRequest. The load result arrives later through
        // nativeListener.
        eventListener.onDismiss();
    }


    /**
     * Returns null unless the base class's fetched flag is set and an ad has loaded. Otherwise
     * AdapterHelper builds the view for nativeAd, and the result is adjusted in place before it is
     * returned.
     */
    @Override
    public View registerView(Context context, AdCoverViews coverViews) {
        if (!fetched) {
            logger.debug("Not fetched, cancel registerViewForInteraction");
            return null;
        }
        if (nativeAd == null) {
            return null;
        }

        AdapterHelper adapterHelper = new AdapterHelper(context, 0, 3);
        View view = adapterHelper.getAdView(null, null, nativeAd, new ViewBinder.Builder(0).build());
        // Walks from mediaLayout to its first child and then that child's first child. The first
        // child is centred when its layout params are RelativeLayout ones. The innermost view, if
        // it is an ImageView, is set to CENTER_CROP so it fills its box. Each step checks for
        // absence, so an unexpected hierarchy is left as is.
        if (view != null && layoutConfig.mopubMediaLayoutResId > 0) {
            ViewGroup mediaLayout = view.findViewById(layoutConfig.mopubMediaLayoutResId);
            if (mediaLayout != null && mediaLayout.getChildCount() > 0) {
                View mediaChild = mediaLayout.getChildAt(0);
                if (mediaChild instanceof ViewGroup) {
                    ViewGroup mediaChildContainer = (ViewGroup) mediaChild;
                    if (mediaChildContainer.getChildCount() > 0) {
                        ViewGroup.LayoutParams layoutParams = mediaChild.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) layoutParams;
                            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        }
                        View imageOrVideoView = mediaChildContainer.getChildAt(0);
                        if (imageOrVideoView instanceof ImageView) {
                            ImageView imageView = (ImageView) imageOrVideoView;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                }
            }
        }

        // An ad-choices ImageView that was left without a drawable is hidden, so no empty slot
        // shows.
        if (view != null && layoutConfig.adChoiceImageViewResId > 0) {
            ImageView adChoicesImageView = view.findViewById(layoutConfig.adChoiceImageViewResId);
            if (adChoicesImageView != null) {
                Drawable drawable = adChoicesImageView.getDrawable();
                if (drawable == null) {
                    adChoicesImageView.setVisibility(View.GONE);
                }
            }
        }

        // onClick (shown) is reported each time a view is built.
        eventListener.onClick();
        return view;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Releases the kept ad first, then the loader, then clears the network listener before the
     * base class finishes.
     */
    @Override
    public void destroy(Context context) {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeLoader != null) {
            nativeLoader.destroy();
        }
        nativeListener = null;
        super.destroy(context);
    }

    /**
     * Requires layoutResId and six layoutConfig ids, checked in order: cover image, icon, call to
     * action, title, short text, ad choices. The first zero id is logged and makes the method
     * return null. It returns the unbuilt Builder, which fetchAd builds.
     */
    private ViewBinder.Builder buildStaticBinder() {
        if (layoutResId == 0) {
            logger.warn("LayoutResId not set");
            return null;
        }
        AdLayoutConfig config = layoutConfig;
        ViewBinder.Builder builder = new ViewBinder.Builder(layoutResId);

        if (config.coverImageViewResId != 0) {
            builder.mainImageId(config.coverImageViewResId);
        } else {
            logger.warn("No coverImageViewResId");
            return null;
        }

        if (config.iconImageViewResId != 0) {
            builder.iconImageId(config.iconImageViewResId);
        } else {
            logger.warn("No iconImageViewResId");
            return null;
        }

        if (config.callToActionViewResId != 0) {
            builder.callToActionId(config.callToActionViewResId);
        } else {
            logger.warn("No callToActionViewResId");
            return null;
        }

        if (config.titleViewResId != 0) {
            builder.titleId(config.titleViewResId);
        } else {
            logger.warn("No titleViewResId");
            return null;
        }

        if (config.shortDescViewResId != 0) {
            builder.textId(config.shortDescViewResId);
        } else {
            logger.warn("No shortDescViewResId");
            return null;
        }

        if (config.adChoiceImageViewResId != 0) {
            builder.privacyInformationIconImageId(config.adChoiceImageViewResId);
        } else {
            logger.warn("No adChoiceImageViewResId");
            return null;
        }


        return builder;
    }

    /**
     * Runs the same checks as buildStaticBinder, except that mopubMediaLayoutResId takes the place
     * of the cover image id and the binder is returned already built. For example, a config with
     * every id set but adChoiceImageViewResId 0 returns null here, so fetchAd registers no
     * renderer at all.
     */
    private MediaViewBinder buildMediaBinder() {
        if (layoutResId == 0) {
            logger.warn("LayoutResId not set");
            return null;
        }
        AdLayoutConfig config = layoutConfig;
        MediaViewBinder.Builder builder = new MediaViewBinder.Builder(layoutResId);

        if (config.mopubMediaLayoutResId != 0) {
            builder.mediaLayoutId(config.mopubMediaLayoutResId);
        } else {
            logger.warn("No mopubMediaLayoutResId");
            return null;
        }

        if (config.iconImageViewResId != 0) {
            builder.iconImageId(config.iconImageViewResId);
        } else {
            logger.warn("No iconImageViewResId");
            return null;
        }

        if (config.callToActionViewResId != 0) {
            builder.callToActionId(config.callToActionViewResId);
        } else {
            logger.warn("No callToActionViewResId");
            return null;
        }

        if (config.titleViewResId != 0) {
            builder.titleId(config.titleViewResId);
        } else {
            logger.warn("No titleViewResId");
            return null;
        }

        if (config.shortDescViewResId != 0) {
            builder.textId(config.shortDescViewResId);
        } else {
            logger.warn("No shortDescViewResId");
            return null;
        }

        if (config.adChoiceImageViewResId != 0) {
            builder.privacyInformationIconImageId(config.adChoiceImageViewResId);
        } else {
            logger.warn("No adChoiceImageViewResId");
            return null;
        }


        return builder.build();
    }

    /**
     * The SDK renders the whole view, so getNativeAdData and getImageUrl return null and
     * preloading is off.
     */
    @Override
    public boolean isTemplateAd() {
        return true;
    }

    @Override
    public NativeAdData getNativeAdData() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public long getCacheDuration() {
        // 60 × 60 × 1000 = 3,600,000 ms, one hour. The product fits in an int before it is widened
        // to long.
        return 60 * 60 * 1000;
    }

    @Override
    public long getTimeoutMillis() {
        return 60000;
    }
}
