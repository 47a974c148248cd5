package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.common.ConfigHost;
import com.alsato.boost.common.config.AdConfigStrings;
import com.welvelix.common.ad.config.AdConfig;

/**
 * Feeds the ad library app-level values. Every getter reads through the context held by the base
 * class on each call, and this class caches nothing.
 */
public final class AppAdConfig extends AdConfig {

    public AppAdConfig(Context context) {
        super(context);
    }

    @Override
    public final String getAdConfigData() {
        return AdConfigStrings.getAdConfigData(context);
    }

    @Override
    public final String getChannel() {
        return ConfigHost.getChannel(context);
    }

    @Override
    public final int getVersionCode() {
        return ConfigHost.getVersionCode(context);
    }

    @Override
    public final boolean isTestMode() {
        return ConfigHost.isTestMode(context);
    }

    @Override
    public final boolean isProUser() {
        return AdConfigStrings.isProLicense(context);
    }

    @Override
    public final long getInstallTime() {
        return ConfigHost.getInstallTime(context);
    }

    @Override
    public final boolean isFirstLaunch() {
        return ConfigHost.isFirstLaunch(context);
    }
}
