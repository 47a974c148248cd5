/*
 * Assembles a NativeAdRequest from four sources. The loader supplies consent, the access token,
 * the ad unit and the default creative type. The per-request AdRequest supplies custom params,
 * age, gender and an optional creative type. The DeviceInfoProvider and Context supply device
 * readings. The result groups these into user, publisher app, device and optional geo sections.
 */
package com.garleno.sdk.nativeads.converters;

import android.content.Context;

import com.garleno.sdk.nativeads.AdRequest;
import com.garleno.sdk.nativeads.DeviceInfoProvider;
import com.garleno.sdk.nativeads.NativeAdLoader;
import com.garleno.sdk.nativeads.NativeAdRequest;
import com.garleno.sdk.nativeads.NativeTypes;
import com.garleno.sdk.nativeads.StaticNativeAdLoader;

public class NativeAdRequestFactory {

    /**
     * Builds the request from loader settings, per-request options and current device state. The
     * context supplies the package name, device id and orientation.
     */
    public NativeAdRequest buildRequest(Context context, DeviceInfoProvider deviceInfoProvider, NativeAdLoader nativeAdLoader, AdRequest request) {
        // Starts from the loader's creative type, and a non-static loader switches to the
        // request's type when one is set. For example, a non-static loader with one type and a
        // request naming another sends the request's type, while a StaticNativeAdLoader keeps its
        // own.
        NativeTypes.CreativeType creativeType = nativeAdLoader.getCreativeType();
        // Static loaders always use their own creative type
        if (!( nativeAdLoader instanceof StaticNativeAdLoader)) {
            if (request.getCreativeType() != null) {
                creativeType = request.getCreativeType();
            }
        }
        // The device id type is always GAID, and the advertising id lookup receives the loader's
        // user-restricted flag. The first device status field is sent as null and the app version
        // string is fixed at "1.0". If no creative type was found, creativeType.name() throws
        // NullPointerException. Geo is null whenever the provider has no location.
        return new NativeAdRequest(
                new NativeAdRequest.User(nativeAdLoader.hasUserConsent(),
                        nativeAdLoader.isAgeRestrictedUser(),
                        request.getCustomParams(),
                        request.getAge(),
                        request.getGender()),
                new NativeAdRequest.PublisherApp(
                        nativeAdLoader.getAccessToken(),
                        context.getPackageName(),
                        nativeAdLoader.getAdUnitId(),
                        creativeType.name(),
                        "1.0"),
                new NativeAdRequest.Device(
                        deviceInfoProvider.getDeviceModel(),
                        String.valueOf(deviceInfoProvider.getOsVersion()),
                        DeviceMappers.toDeviceType(deviceInfoProvider.getDeviceType()),
                        NativeAdRequest.Device.DeviceIdType.GAID,
                        deviceInfoProvider.getAdvertisingId(context, nativeAdLoader.isUserRestricted()),
                        deviceInfoProvider.getErrorMessage(),
                        DeviceMappers.toOrientation(deviceInfoProvider.getOrientation(context)),
                        deviceInfoProvider.getLanguage(),
                        new NativeAdRequest.DeviceStatus(
                                null,
                                deviceInfoProvider.getInternalAvailableRatio(),
                                deviceInfoProvider.getExternalAvailableRatio())),
                deviceInfoProvider.getLocation() == null ?
                        null : new NativeAdRequest.Geo(deviceInfoProvider.getLocation().getLatitude(),
                        deviceInfoProvider.getLocation().getLongitude())
        );
    }
}
