/*
 * Translates device facts into the enums of the native ad request: an Android orientation constant
 * becomes Portrait or Landscape, and a device type becomes Smartphone, Tablet or Other.
 */
package com.garleno.sdk.nativeads.converters;

import android.content.res.Configuration;

import com.garleno.sdk.commons.device.DeviceInfo;
import com.garleno.sdk.nativeads.NativeAdRequest;

class DeviceMappers {

    static NativeAdRequest.Device.Orientation toOrientation(int orientation) {
        // Any value other than portrait, including undefined or square, maps to Landscape.
        return orientation == Configuration.ORIENTATION_PORTRAIT
                ? NativeAdRequest.Device.Orientation.Portrait
                : NativeAdRequest.Device.Orientation.Landscape;
    }

    static NativeAdRequest.Device.DeviceType toDeviceType(DeviceInfo.DeviceType deviceType) {
        // A null deviceType throws NullPointerException at the switch.
        switch (deviceType) {
            case Smartphone:
                return NativeAdRequest.Device.DeviceType.Smartphone;
            case Tablet:
                return NativeAdRequest.Device.DeviceType.Tablet;
            default:
                return NativeAdRequest.Device.DeviceType.Other;
        }
    }

}
