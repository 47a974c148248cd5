package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.callback.AdCallback;
import com.welvelix.common.ad.event.AdEventListener;
import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * One vendor's ad for one placement. The presenter sets its listener, calls loadAd and, on
 * success, shows it; destroy releases it.
 */
public abstract class AdProvider {
    private static final Logger2 logger = Logger2.createLogger("AdProvider");
    /**
     * The application context, so a provider never holds an Activity.
     */
    protected Context adContext;
    protected AdProviderEntity entity;
    protected boolean destroyed;

    public AdProvider(Context context, AdProviderEntity entity) {
        this.adContext = context.getApplicationContext();
        this.entity = entity;
    }

    public AdProviderEntity getAdProviderEntity() {
        return entity;
    }

    public abstract void loadAd(Context context);

    public void destroy(Context context) {
        destroyed = true;
    }

    public abstract String getAdUnitId();

    /**
     * How long loaded ad data may be shown, in milliseconds.
     */
    public long getCacheDuration() {
        return 60 * 60 * 1000;
    }

    /**
     * Request timeout in milliseconds; 0 means none.
     */
    public long getTimeoutMillis() {
        return 0;
    }

    public String getAdTypeName() {
        return entity.adType;
    }

    /**
     * What the presenter hands its callback on load.
     */
    public String getLoadedAdInfo() {
        return getAdTypeName();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + entity + ")";
    }

    /**
     * The events a vendor subclass reports: every kind logs them alike and hands a failed load on
     * to the presenter's listener; each kind hands loads and clicks on in its own way.
     */
    protected abstract class ProviderEventListener implements AdEventListener {
        /**
         * The presenter's listener, null once destroyed.
         */
        protected abstract AdCallback getListener();

        @Override
        public void onDismiss() {
            logger.info("Load requested, " + entity);
        }

        @Override
        public void onError(String errorMsg) {
            logger.warn("Failed to load " + entity + ", " + errorMsg);
            if (getListener() != null) {
                getListener().onAdFailedToLoad();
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
    }
}
