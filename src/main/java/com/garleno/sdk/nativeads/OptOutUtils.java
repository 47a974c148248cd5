/*
 * Builds the opt-out URL from the device advertising id and launches it.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;

import com.garleno.sdk.nativeads.converters.NativeAdInfo;

public class OptOutUtils {
  private static String generateOptOutUrl(NativeAdInfo nativeAdInfo, Context context) {
    DeviceInfoProvider provider = DeviceInfoProvider.getInstance();
    // A restricted user forces a refresh, so the id comes from DeviceIds.getDeviceId rather than
    // from the cached value.
    String advertisingId = provider.getAdvertisingId(context, nativeAdInfo.isUserRestricted());
    return OptOutUrlBuilder.buildOptOutUrl(advertisingId);
  }

  public static void optOutAction(NativeAdInfo nativeAdInfo, Context context) {
    String optOutUrl = generateOptOutUrl(nativeAdInfo, context);
    OptOutLauncher.launch(optOutUrl, context);
  }
}
