package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * One vendor's ad for one placement. The presenter sets its listener, calls loadAd and, on
 * success, shows it; destroy releases it.
 */
public abstract class AdProvider {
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
}
