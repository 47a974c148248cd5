/*
 * Holds what a splash vendor works with: the container and timeout set on its public fields and an
 * AdLoadCallback. destroy clears the listener and container before AdProvider marks the provider
 * destroyed.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.common.ad.callback.AdLoadCallback;
import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * A splash ad loaded into container within timeout milliseconds.
 */
public abstract class SplashAdProvider extends AdProvider {
    public long timeout;
    public ViewGroup container;
    protected AdLoadCallback splashAdListener;

    public SplashAdProvider(Context context, AdProviderEntity entity) {
        super(context, entity);
    }

    public void setSplashAdListener(AdLoadCallback listener) {
        this.splashAdListener = listener;
    }

    public abstract View getAdView();

    public abstract long getAdDuration();

    @Override
    public void destroy(Context context) {
        splashAdListener = null;
        // Dropping the container stops this provider from holding the caller's view hierarchy.
        container = null;
        super.destroy(context);
    }
}
