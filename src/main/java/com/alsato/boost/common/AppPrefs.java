/*
 * Static getters and setters over one SharedPrefsProxy, each pair tied to a fixed key and a fixed
 * default. A getter returns its default when the key was never written, and most setters return
 * the proxy's put result while a few return nothing. Some pairs share a key: all rate methods use
 * rate_never_show and both Frc test pairs use frc_test_enabled, so they read and write one value.
 * Several flag setters take no value and always write one fixed boolean.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.alsato.boost.common.config.AdConfigStrings;
import com.welvelix.common.SharedPrefsProxy;

/**
 * 应用偏好
 */
public final class AppPrefs {

    /**
     * Every accessor passes its Context through to this one proxy, created once with the name
     * main.
     */
    private static final SharedPrefsProxy prefs = new SharedPrefsProxy("main");

    public static long getInstallTime(Context context) {
        // 0 comes back when no install time was saved.
        return prefs.getLong(context, "install_time", 0L);
    }

    public static boolean setInstallTime(Context context, long time) {
        return prefs.putLong(context, "install_time", time);
    }

    /**
     * 判断是否是第一次安装激活后运行
     *
     * @param context 上下文
     * @return true：第一次运行，false：否
     */
    public static boolean isNewInstall(Context context) {
        // Only version_code is read, and a missing key gives 0, so any value of 0 or below counts
        // as new; after setDefaultVersionCode stores 177 this returns false.
        int lastCode = getVersionCode(context);
        return lastCode <= 0;
    }

    public static int getVersionCode(Context context) {
        return prefs.getInt(context, "version_code", 0);
    }

    public static boolean setDefaultVersionCode(Context context) {
        // Writes the fixed 177 whatever build is running.
        return prefs.putInt(context, "version_code", 177);
    }

    public static boolean setFreshInstallVersionCode(Context context, int versionCode) {
        // fresh_install_version_code is a separate key from version_code, so isNewInstall never
        // reads it.
        return prefs.putInt(context, "fresh_install_version_code", versionCode);
    }

    public static int getFreshInstallVersionCode(Context context) {
        return prefs.getInt(context, "fresh_install_version_code", 0);
    }

    public static int getUserRandomNumber(Context context) {
        // -1 comes back until a number is stored, so an unset value differs from any stored
        // non-negative number.
        return prefs.getInt(context, "user_random_number", -1);
    }

    public static boolean setUserRandomNumber(Context context, int randomNumber) {
        return prefs.putInt(context, "user_random_number", randomNumber);
    }

    public static boolean setLastVersionCode(Context context, int versionCode) {
        // last_version_code has no getter in this class.
        return prefs.putInt(context, "last_version_code", versionCode);
    }

    public static boolean isGtmTestEnabled(Context context) {
        return prefs.getBoolean(context, "gtm_test_enabled", false);
    }

    public static boolean setGtmTestEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "gtm_test_enabled", enabled);
    }

    public static int getLaunchTimes(Context context) {
        return prefs.getInt(context, "launch_times", 0);
    }

    public static boolean setLaunchTimes(Context context, int launchTimes) {
        return prefs.putInt(context, "launch_times", launchTimes);
    }

    public static boolean isDebugEnabled(Context context) {
        return prefs.getBoolean(context, "debug_enabled", false);
    }

    public static boolean setDebugEnabled(Context context, boolean enable) {
        return prefs.putBoolean(context, "debug_enabled", enable);
    }

    /**
     * isRateNeverShow and isRateNeverShowAgain read the same key that markRated and
     * markRateNeverShowAgain both set to true, so the flag cannot tell which of them set it.
     */
    public static boolean isRateNeverShow(Context context) {
        return prefs.getBoolean(context, "rate_never_show", false);
    }

    public static boolean markRated(Context context) {
        return prefs.putBoolean(context, "rate_never_show", true);
    }

    public static boolean isRateNeverShowAgain(Context context) {
        return prefs.getBoolean(context, "rate_never_show", false);
    }

    public static boolean markRateNeverShowAgain(Context context) {
        return prefs.putBoolean(context, "rate_never_show", true);
    }

    public static int getTemperatureUnit(Context context) {
        // The default follows the region: code US in any letter case gives 2, anything else gives
        // 1; a stored unit always wins, so a stored 1 is returned even in the US.
        int unit = AdConfigStrings.getRegionCode(context).equalsIgnoreCase("US") ? 2 : 1;
        return prefs.getInt(context, "temperature_unit", unit);
    }

    public static boolean setTemperatureUnit(Context context, int unit) {
        return prefs.putInt(context, "temperature_unit", unit);
    }

    public static long getSavedSpaceSum(Context context) {
        return prefs.getLong(context, "saved_space_sum", 0L);
    }

    public static boolean addSavedSpaceSum(Context context, long sum) {
        // Read then write: with 300 saved and sum 200 the stored total becomes 500, and a negative
        // sum lowers it.
        long before = getSavedSpaceSum(context);
        return prefs.putLong(context, "saved_space_sum", before + sum);
    }

    public static boolean resetSavedSpaceSum(Context context) {
        return prefs.putLong(context, "saved_space_sum", 0L);
    }

    public static String getFakeRegion(Context context) {
        // null until a region is stored.
        return prefs.getString(context, "fake_region", null);
    }

    public static boolean setFakeRegion(Context context, String region) {
        return prefs.putString(context, "fake_region", region);
    }

    public static int getChannelId(Context context) {
        return prefs.getInt(context, "channel_id", 0);
    }

    public static boolean setChannelId(Context context, int channelId) {
        return prefs.putInt(context, "channel_id", channelId);
    }

    /**
     * The name of the channel set as the initial one in the developer screen; setChannelId stores
     * its id.
     */
    public static boolean setInitialChannelName(Context context, String channelName) {
        return prefs.putString(context, "initial_channel_name", channelName);
    }

    public static String getPromotionSource(Context context) {
        return prefs.getString(context, "promotion_source", null);
    }

    public static void setPromotionSource(Context context, String source) {
        // Unlike most setters, the put result is discarded.
        prefs.putString(context, "promotion_source", source);
    }

    public static boolean setAlwaysShowAds(Context context, boolean alwaysShow) {
        return prefs.putBoolean(context, "always_show_ads", alwaysShow);
    }

    public static boolean isAlwaysShowAds(Context context) {
        return prefs.getBoolean(context, "always_show_ads", false);
    }

    public static boolean isShowToastWhenShowAd(Context context) {
        return prefs.getBoolean(context, "show_toast_when_show_ad", false);
    }

    public static void setShowToastWhenShowAd(Context context, boolean show) {
        prefs.putBoolean(context, "show_toast_when_show_ad", show);
    }

    public static boolean isDeveloperDoorOpened(Context context) {
        return prefs.getBoolean(context, "developer_door_opened", false);
    }

    public static void setDeveloperDoorOpened(Context context) {
        // Only true is ever written, so this class offers no way to reset the flag.
        prefs.putBoolean(context, "developer_door_opened", true);
    }

    public static boolean isUseStagingServer(Context context) {
        return prefs.getBoolean(context, "use_staging_server", false);
    }

    public static void setUseStagingServer(Context context, boolean value) {
        prefs.putBoolean(context, "use_staging_server", value);
    }

    public static boolean setHasShownChargeMonitorPrompt(Context context, boolean hasShown) {
        return prefs.putBoolean(context, "has_shown_enable_prompt_for_charge_monitor", hasShown);
    }

    public static boolean hasShownChargeMonitorPrompt(Context context) {
        return prefs.getBoolean(context, "has_shown_enable_prompt_for_charge_monitor", false);
    }

    public static boolean setHasShownAutoBoostPrompt(Context context, boolean hasShown) {
        return prefs.putBoolean(context, "has_shown_enable_prompt_for_auto_boost", hasShown);
    }

    public static boolean hasShownAutoBoostPrompt(Context context) {
        return prefs.getBoolean(context, "has_shown_enable_prompt_for_auto_boost", false);
    }

    public static boolean setHasShownApplockPrompt(Context context) {
        // Takes no flag and always writes true.
        return prefs.putBoolean(context, "has_shown_enable_prompt_for_applock", true);
    }

    public static boolean hasShownApplockPrompt(Context context) {
        return prefs.getBoolean(context, "has_shown_enable_prompt_for_applock", false);
    }

    public static boolean setGaEventTrackId(Context context, String trackId) {
        // The track ids are write-only here; no getter reads them back.
        return prefs.putString(context, "ga_event_track_id", trackId);
    }

    public static boolean setGaPvTrackId(Context context, String trackId) {
        return prefs.putString(context, "ga_pv_track_id", trackId);
    }

    public static boolean isAlwaysOptimizeEnabled(Context context) {
        return prefs.getBoolean(context, "always_optimize_enabled", false);
    }

    public static boolean setAlwaysOptimizeEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "always_optimize_enabled", enabled);
    }

    public static int getTaskResultShowTimes(Context context) {
        return prefs.getInt(context, "task_result_show_times", 0);
    }

    public static void setTaskResultShowTimes(Context context, int numberOfTimes) {
        prefs.putInt(context, "task_result_show_times", numberOfTimes);
    }

    public static long getOperationCountWhenShowRateDialog(Context context) {
        // 0 comes back until a count is stored.
        return prefs.getLong(context, "operation_count_when_show_rate_dialog", 0l);
    }

    public static boolean setOperationCountWhenShowRateDialog(Context context, long operationCount) {
        return prefs.putLong(context, "operation_count_when_show_rate_dialog", operationCount);
    }

    public static long getLastScanAppNameTime(Context context) {
        // -1 comes back when no time was stored.
        return prefs.getLong(context, "last_scan_app_name_time", -1l);
    }

    public static boolean setLastScanAppNameTime(Context context, long time) {
        return prefs.putLong(context, "last_scan_app_name_time", time);
    }

    public static boolean hasTriedToAddShortcut(Context context) {
        return prefs.getBoolean(context, "has_tried_to_add_shortcut", false);
    }

    public static boolean setHasTriedToAddShortcut(Context context) {
        // Always writes true; there is no way here to clear it.
        return prefs.putBoolean(context, "has_tried_to_add_shortcut", true);
    }

    public static boolean isAlwaysAddShortcutEnabled(Context context) {
        return prefs.getBoolean(context, "always_add_shortcut_enabled", false);
    }

    public static boolean setAlwaysAddShortcutEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "always_add_shortcut_enabled", enabled);
    }

    @Deprecated
    public static boolean isNotificationToolbarEnabled(Context context) {
        // Defaults to true, unlike most flags here, so an unset toolbar counts as enabled; the
        // style default is 1.
        return prefs.getBoolean(context, "notification_toolbar_enabled", true);
    }

    @Deprecated
    public static int getNotificationToolbarStyle(Context context) {
        return prefs.getInt(context, "notification_toolbar_style", 1);
    }

    public static long getLastCleanPackageToNameDbTime(Context context) {
        // -1 comes back when no time was stored, as with the scan time above.
        return prefs.getLong(context, "last_clean_package_to_name_db_time", -1l);
    }

    public static boolean setLastCleanPackageToNameDbTime(Context context, long time) {
        return prefs.putLong(context, "last_clean_package_to_name_db_time", time);
    }

    public static boolean hasTrackedDInfo(Context context) {
        return prefs.getBoolean(context, "has_tracked_d_info", false);
    }

    public static boolean setHasTrackedDInfo(Context context) {
        return prefs.putBoolean(context, "has_tracked_d_info", true);
    }

    public static String getLanguage(Context context) {
        return prefs.getString(context, "language", null);
    }

    public static boolean setLanguage(Context context, String language) {
        return prefs.putString(context, "language", language);
    }

    public static long getOperationCountWhenShowShare(Context context) {
        return prefs.getLong(context, "operation_count_when_show_share", 0L);
    }

    public static boolean setOperationCountWhenShowShare(Context context, long operationCount) {
        return prefs.putLong(context, "operation_count_when_show_share", operationCount);
    }

    public static boolean shouldCheckIndicatorForNewGames(Context context) {
        // Defaults to true and has no setter in this class.
        return prefs.getBoolean(context, "should_check_to_show_indicator_for_new_games", true);
    }

    public static boolean setLastTimeShowExitReminder(Context context, long time) {
        // Both exit reminder values are write-only here.
        return prefs.putLong(context, "last_time_show_exit_reminder", time);
    }

    public static boolean setShouldCareTimeToShowExitReminder(Context context, boolean enabled) {
        return prefs.putBoolean(context, "should_care_time_to_show_exit_reminder", enabled);
    }

    public static boolean hasSentIsPhoneEvent(Context context) {
        return prefs.getBoolean(context, "has_sent_is_phone_event", false);
    }

    public static boolean setHasSentIsPhoneEvent(Context context) {
        return prefs.putBoolean(context, "has_sent_is_phone_event", true);
    }

    public static boolean shouldShowSuggestRemoveAds(Context context) {
        // Defaults to true, and its setter takes no flag and always writes false, so once set it
        // stays off through this class.
        return prefs.getBoolean(context, "should_show_suggest_remove_ads", true);
    }

    public static boolean setShouldShowSuggestRemoveAds(Context context) {
        return prefs.putBoolean(context, "should_show_suggest_remove_ads", false);
    }

    public static boolean hasShownCallAssistantDialog(Context context) {
        return prefs.getBoolean(context, "has_shown_call_assistant_dialog", false);
    }

    public static boolean setHasShownCallAssistantDialog(Context context) {
        return prefs.putBoolean(context, "has_shown_call_assistant_dialog", true);
    }

    public static boolean isFrcTestEnabled(Context context) {
        return prefs.getBoolean(context, "frc_test_enabled", false);
    }

    public static boolean setFrcTestEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "frc_test_enabled", enabled);
    }

    public static boolean isFrcTestEnabledAgain(Context context) {
        // This pair uses the same frc_test_enabled key as the pair above, so either pair sees the
        // other's writes.
        return prefs.getBoolean(context, "frc_test_enabled", false);
    }

    public static boolean setFrcTestEnabledAgain(Context context, boolean enabled) {
        return prefs.putBoolean(context, "frc_test_enabled", enabled);
    }

    public static boolean hasTrackedAttribution(Context context) {
        return prefs.getBoolean(context, "has_tracked_attribution", false);
    }

    public static boolean setHasTrackedAttribution(Context context) {
        return prefs.putBoolean(context, "has_tracked_attribution", true);
    }

    public static int getAdShownEventCount(Context context) {
        // Counts are stored as given; callers that increment must read, add and write back
        // themselves.
        return prefs.getInt(context, "ad_shown_event_count", 0);
    }

    public static boolean setAdShownEventCount(Context context, int count) {
        return prefs.putInt(context, "ad_shown_event_count", count);
    }

    public static int getAdClickedEventCount(Context context) {
        return prefs.getInt(context, "ad_clicked_event_count", 0);
    }

    public static boolean setAdClickedEventCount(Context context, int count) {
        return prefs.putInt(context, "ad_clicked_event_count", count);
    }
}
