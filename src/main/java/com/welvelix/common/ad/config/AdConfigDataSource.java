/*
 * Reads placement and provider settings through the static AdConfig of the ad package, not this
 * package's abstract AdConfig, which is reached only through configManager.config. It keeps last
 * show times and daily vendor show counts in AdConfigManager's shared "ad_config" preferences.
 * Apart from setVendorShowTimes, the setters are package-private, so only this package writes the
 * records.
 */
package com.welvelix.common.ad.config;

import android.content.Context;

import com.welvelix.common.ad.AdConfig;
import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * Show rules from the remote config, and show times and counts kept in the ad preferences. Times
 * are in milliseconds.
 */
public class AdConfigDataSource {
    private final Context context;
    private final AdConfigManager configManager;

    AdConfigDataSource(Context context, AdConfigManager configManager) {
        this.context = context;
        this.configManager = configManager;
    }

    /**
     * The config gives seconds.
     */
    public long getDelaySinceFreshInstall(String adPresenter) {
        // Example: a configured 60 becomes 60000 ms.
        return AdConfig.getDelaySinceFreshInstall(adPresenter) * 1000;
    }

    public long getFreshInstallTime() {
        return configManager.config.getInstallTime();
    }

    public long getInterval(String adPresenter) {
        return AdConfig.getInterval(adPresenter);
    }

    public long getProviderInterval(String adPresenter, AdProviderEntity entity) {
        return AdConfig.getIntervalForProvider(adPresenter, entity);
    }

    public long getProviderLastShowTime(String adPresenter, AdProviderEntity entity) {
        // Keys join the presenter and the provider string: presenter "Main" with "Admob_Native"
        // reads "provider_show_time_Main_Admob_Native". A result of 0 means no show has been
        // recorded.
        return AdConfigManager.prefs.getLong(context, "provider_show_time_" + adPresenter + "_" + entity.adProviderStr, 0);
    }

    void setProviderLastShowTime(String adPresenter, AdProviderEntity entity, long time) {
        AdConfigManager.prefs.putLong(context, "provider_show_time_" + adPresenter + "_" + entity.adProviderStr, time);
    }

    long getPresenterLastShowTime(String adPresenter) {
        return AdConfigManager.prefs.getLong(context, "presenter_show_time_" + adPresenter, 0);
    }

    void setPresenterLastShowTime(String adPresenter, long time) {
        AdConfigManager.prefs.putLong(context, "presenter_show_time_" + adPresenter, time);
    }

    public long getVendorMaxShowTimes(String vendor) {
        return AdConfig.getAdMaxShowTimes(vendor, null);
    }

    public long getVendorShowTimes(String vendor) {
        // The count and its date are stored under two separate keys, and this returns the raw
        // stored count, even one from an earlier day. AdConfigManager.onAdShown compares the date
        // with today before reusing the count.
        return AdConfigManager.prefs.getLong(context, "vendor_show_times_" + vendor, 0);
    }

    public String getVendorShowTimesDate(String vendor) {
        return AdConfigManager.prefs.getString(context, "vendor_show_times_date_" + vendor, null);
    }

    public void setVendorShowTimes(String vendor, long times) {
        AdConfigManager.prefs.putLong(context, "vendor_show_times_" + vendor, times);
    }

    void setVendorShowTimesDate(String vendor, String date) {
        AdConfigManager.prefs.putString(context, "vendor_show_times_date_" + vendor, date);
    }

    public long getTimeoutPeriod(AdProviderEntity entity) {
        return AdConfig.getPreloadTimeoutPeriod(entity);
    }
}
