package com.welvelix.common.ad.config;

import android.content.Context;
import android.os.Bundle;

import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * App-level values the ad library reads: the app implements it and sets it at start.
 */
public abstract class AdConfig {
    protected final Context context;

    public AdConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract String getAdConfigData();

    public abstract String getChannel();

    public abstract int getVersionCode();

    public abstract boolean isTestMode();

    public abstract boolean isProUser();

    public abstract long getInstallTime();

    public abstract boolean isFirstLaunch();

    /**
     * Extra request options for a provider, none by default.
     */
    public Bundle getAdRequestOptions(String adPresenter, AdProviderEntity adProviderEntity) {
        return null;
    }
}
