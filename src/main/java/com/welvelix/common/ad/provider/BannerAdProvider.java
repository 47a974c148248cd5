package com.welvelix.common.ad.provider;

import android.content.Context;
import android.view.View;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.callback.AdInteractionCallback;
import com.welvelix.common.ad.event.AdEventListener;
import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * A banner whose view the presenter adds to its container once loaded.
 */
public abstract class BannerAdProvider extends AdProvider {
    private static final Logger2 logger = Logger2.createLogger("BannerAdProvider");
    private AdInteractionCallback bannerAdListener;

    protected AdEventListener callback = new AdEventListener() {
        @Override
        public void onDismiss() {
            logger.info("Load requested, " + entity);
        }

        @Override
        public void onLoad() {
            if (bannerAdListener != null) {
                bannerAdListener.onClick();
            }
        }

        @Override
        public void onError(String errorMsg) {
            logger.warn("Failed to load " + entity + ", " + errorMsg);
            if (bannerAdListener != null) {
                bannerAdListener.onAdFailedToLoad();
            }
        }

        @Override
        public void onStart() {
            if (bannerAdListener != null) {
                bannerAdListener.onClose();
            }
        }

        @Override
        public void onImpression() {
            logger.info("Impression, " + entity);
        }

        @Override
        public void onClick() {
            logger.info("Shown, " + entity);
        }
    };

    public BannerAdProvider(Context context, AdProviderEntity entity) {
        super(context, entity);
    }

    public abstract View getView();

    public void setBannerAdListener(AdInteractionCallback listener) {
        this.bannerAdListener = listener;
    }

    public void notifyAdShown() {
        callback.onClick();
    }

    @Override
    public void destroy(Context context) {
        bannerAdListener = null;
        super.destroy(context);
    }
}
