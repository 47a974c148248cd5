/*
 * Wraps a MoPub banner view as a BannerAdProvider. loadAd builds a fresh MoPubView for the stored
 * ad unit id, optionally wraps it in a LinearLayout sized from the dp config, and forwards SDK
 * callbacks to callback. getView returns whichever outer view exists and is null until loadAd has
 * run. destroy detaches the listener and tears the view down.
 */
package com.welvelix.common.ad.mopub.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.util.DimensionUtils;

public final class MopubBannerAdapter extends BannerAdProvider {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("2A001F113D251709010A161E03261500190D3B0204"));
    /**
     * Set once in the constructor. A null sizeConfig means the banner is returned without a sized
     * container.
     */
    private String adUnitId;
    private AdSize2 sizeConfig;

    /**
     * These three are recreated by each loadAd and cleared by destroy.
     */
    private MoPubView bannerView;
    private LinearLayout container;
    private MoPubView.BannerAdListener listener;


    public MopubBannerAdapter(Context context, AdProviderEntity entity, String adUnitId, AdSize2 sizeConfig) {
        super(context, entity);
        this.adUnitId = adUnitId;
        this.sizeConfig = sizeConfig;
    }

    /**
     * Builds views with adContext from the base class, not the context argument. Once the
     * destroyed flag is set, it returns before creating any view.
     */
    @Override
    public void loadAd(Context context) {
        if (destroyed) {
            logger.error("Provider is destroyed, loadAd:" + entity);
            return;
        }

        Context hostContext = this.adContext;
        // A reload replaces the old view. Its listener is cleared first so its callbacks no longer
        // reach callback, and a destroy that throws does not stop the reload.
        if (bannerView != null) {
            bannerView.setBannerAdListener(null);
            try {
                bannerView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
        }
        bannerView = new MoPubView(hostContext);
        bannerView.setAdUnitId(adUnitId);

        if (sizeConfig != null) {
            // Each load creates a new container. The dp size is converted to pixels, so 320x50 dp
            // becomes about 640x100 px at a display density of 2.
            container = new LinearLayout(hostContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DimensionUtils.dpToPx(hostContext, sizeConfig.width),
                    DimensionUtils.dpToPx(hostContext, sizeConfig.height)
            );
            container.addView(bannerView, layoutParams);
        }

        listener = new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                logger.debug("onAdLoaded");
                callback.onLoad();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                logger.debug("Failed to load MopubBanner ads, errorCode:" + errorCode);
                callback.onError("Error code: " + errorCode);
            }

            // A click is reported as onStart. Expand and collapse are only logged.
            @Override
            public void onBannerClicked(MoPubView banner) {
                logger.debug("onBannerClicked");
                callback.onStart();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                logger.debug("onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                logger.debug("onBannerCollapsed");
            }
        };
        bannerView.setBannerAdListener(listener);
        // onDismiss (ad requested) is reported only when loadAd does not throw. Otherwise the
        // failure goes to onError instead.
        try {
            bannerView.loadAd();
            callback.onDismiss();
        } catch (Exception e) {
            logger.error(e);
            callback.onError("LoadAd error:" + e.getMessage());
        }
    }


    @Override
    public View getView() {
        // When the sized container exists, the banner is its child, so the container is the view
        // to add to a layout. Both are null before the first load and after destroy.
        if (container != null) {
            return container;
        } else {
            return bannerView;
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Detaches the listener before destroying the view so late SDK callbacks no longer reach
     * callback. It then drops every reference and lets the base class finish.
     */
    @Override
    public void destroy(Context context) {
        if (bannerView != null) {
            bannerView.setBannerAdListener(null);
            try {
                bannerView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
            bannerView = null;
        }
        if (container != null) {
            container = null;
        }

        listener = null;
        super.destroy(context);
    }

    @Override
    public long getTimeoutMillis() {
        // Sixty seconds, in milliseconds.
        return 60000;
    }
}
