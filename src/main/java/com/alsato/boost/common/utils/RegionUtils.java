/*
 * Decides whether the device is in China by comparing a two-letter country code with "cn",
 * ignoring case.
 */
package com.alsato.boost.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells where the device is, from the SIM country, then the network country, then the locale.
 */
public final class RegionUtils {
    private RegionUtils() {
    }

    public static boolean isInChina(Context context) {
        String country = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            // An empty SIM country falls through to the network country.
            if (TextUtils.isEmpty(country)) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        // The locale country is the last resort, used when both codes are empty or there is no
        // telephony service.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }
}
