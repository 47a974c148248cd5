package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * A provider that is loaded first and shown later on demand.
 */
public abstract class LoadAndShowAdProvider extends AdProvider {
    public static final Logger2 logger = Logger2.createLogger("LoadAndShowAdProvider");

    /**
     * SystemClock.elapsedRealtime() of the last successful load, 0 before.
     */
    public long loadedTime;
    protected boolean loaded;

    public LoadAndShowAdProvider(Context context, AdProviderEntity entity) {
        super(context, entity);
    }

    public boolean isAdLoaded() {
        return loaded && isReady();
    }

    /**
     * Vendors answer from their SDK's state.
     */
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy(Context context) {
        loaded = false;
        super.destroy(context);
    }
}
