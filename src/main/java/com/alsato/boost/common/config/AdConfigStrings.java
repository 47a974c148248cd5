package com.alsato.boost.common.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.ChannelHelper;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.Logger2;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.license.core.LicenseController;

import java.util.Locale;

/**
 * The app's constants and the app-level settings that the ad, license and config code asks for:
 * package and version, the ad config, the user's region and licence, and when to ask for a rating
 * or a share. Pure Java, so it is safe to call while the application starts.
 */
public final class AdConfigStrings {
    private static final Logger2 LOG = Logger2.createLogger(AdConfigStrings.class);

    private static final String PACKAGE_NAME = "com.alsato.boost";
    private static final String APP_KEY = "alsato";
    private static final int VERSION_CODE = 177;
    private static final String VERSION_NAME = "1.0";
    private static final String CONFIG_URL = "https://apps.example/alsato/ad_config";

    /**
     * Result screens shown before the first rate prompt, and between two rate or share prompts.
     */
    private static final int RATE_FIRST_SHOW_TIMES = 2;
    private static final int PROMPT_INTERVAL_SHOW_TIMES = 5;

    private static volatile AdConfigStrings sInstance;

    private AdConfigStrings() {
    }

    public static AdConfigStrings getInstance() {
        init();
        return sInstance;
    }

    /**
     * Creates the instance once; later calls do nothing.
     */
    public static void init() {
        if (sInstance == null) {
            synchronized (AdConfigStrings.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigStrings();
                }
            }
        }
    }

    /**
     * Drops the ad config that was read from remote config, so the next read fetches it again.
     */
    public static void refreshAdConfig() {
        init();
        sInstance.adConfigData = null;
    }

    private String adConfigData;

    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static String getRelease() {
        return "Release";
    }

    public static int getConfigVersion() {
        return VERSION_CODE;
    }

    public static String getConfigUrl() {
        return CONFIG_URL;
    }

    public static String getAppKey(Context context) {
        return APP_KEY;
    }

    public static String getAdUnitPrefix(Context context) {
        return APP_KEY + "_";
    }

    public static boolean isProLicense(Context context) {
        return LicenseController.getInstance(context).isLicensed();
    }

    public static boolean isAdEnabled(Context context) {
        return !isProLicense(context);
    }

    /**
     * Remote Config is only used in the Global channel; the store channels of other regions ship
     * without Play services.
     */
    public static boolean isRemoteConfigDisabled(Context context) {
        return ChannelHelper.getChannel(context) != ChannelHelper.Channel.Global;
    }

    /**
     * The ad config JSON from remote config ("AdConfigData"), read once until refreshAdConfig.
     */
    public static String getAdConfigData(Context context) {
        init();
        if (sInstance.adConfigData == null) {
            sInstance.adConfigData = ConfigManager.getInstance()
                    .getString(BoostSettings.getConfigParam(context, "AdConfigData"), "");
        }
        return sInstance.adConfigData;
    }

    /**
     * The license library's product list from remote config ("IabProductItems"), or null.
     */
    public static String getProductItemsJson(Context context) {
        return ConfigManager.getInstance().getString(BoostSettings.getConfigParam(context, "IabProductItems"), null);
    }

    public static void startUpgradeTracking(Activity activity) {
        AnalyticsTracker.getInstance().sendEvent("start_upgrade",
                new AnalyticsTracker.EventParams().add("activity", activity.getClass().getSimpleName()).params);
    }

    /**
     * Upper-case country code: the fake region set in the developer screen, else the SIM's or the
     * network's country, else the locale's.
     */
    public static String getRegionCode(Context context) {
        String region = AppPrefs.getFakeRegion(context);
        if (TextUtils.isEmpty(region)) {
            region = getRealRegionCode(context);
        }
        return region.toUpperCase(Locale.US);
    }

    private static String getRealRegionCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                return telephonyManager.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                return telephonyManager.getNetworkCountryIso();
            }
        }
        return Locale.getDefault().getCountry();
    }

    public static String getRegionDescription(Context context) {
        return "Region: " + getRegionCode(context) + ", Real: " + getRealRegionCode(context).toUpperCase(Locale.US);
    }

    /**
     * The scene part of the app's config keys: the user's region.
     */
    public static String get(Context context) {
        return getRegionCode(context);
    }

    /**
     * Asks for a rating from the second result screen on, then every fifth, until the user rated.
     */
    public static boolean shouldShowRate(Context context) {
        if (AppPrefs.isRateNeverShow(context)) {
            return false;
        }
        int showTimes = AppPrefs.getTaskResultShowTimes(context);
        long lastShownAt = AppPrefs.getOperationCountWhenShowRateDialog(context);
        if (lastShownAt <= 0) {
            return showTimes >= RATE_FIRST_SHOW_TIMES;
        }
        return showTimes - lastShownAt >= PROMPT_INTERVAL_SHOW_TIMES;
    }

    /**
     * Suggests sharing at most every fifth result screen.
     */
    public static boolean shouldShowShareSuggest(Context context) {
        int showTimes = AppPrefs.getTaskResultShowTimes(context);
        return showTimes - AppPrefs.getOperationCountWhenShowShare(context) >= PROMPT_INTERVAL_SHOW_TIMES;
    }

    /**
     * Opens a mail to the feedback address with the app and version in the subject.
     */
    public static void openFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@apps.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.ap) + " " + VERSION_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.error("No mail app", e);
        }
    }

    /**
     * A count as an analytics bucket: "0", "1", "2-5", "6-10" or "10+".
     */
    public static String getCountLabel(int count) {
        if (count <= 1) {
            return String.valueOf(Math.max(count, 0));
        } else if (count <= 5) {
            return "2-5";
        } else if (count <= 10) {
            return "6-10";
        }
        return "10+";
    }
}
