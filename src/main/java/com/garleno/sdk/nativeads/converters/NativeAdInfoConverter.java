/*
 * Turns a parsed ad response into a NativeAdInfo by taking the first ad item and its native
 * config, and passing the caller's carry-on map and response id through unchanged. A response with
 * no ads yields null.
 */
package com.garleno.sdk.nativeads.converters;

import com.garleno.sdk.nativeads.NativeAdEvents;
import com.garleno.sdk.nativeads.NativeAdResponse;

import java.util.List;
import java.util.Map;

public class NativeAdInfoConverter {
    /**
     * A null eventUrls throws NullPointerException here, since getEventUrls() is called on it.
     */
    private NativeAdEvents toNativeAdEvents(NativeAdResponse.EventUrls eventUrls) {
        return new NativeAdEvents(eventUrls.getEventUrls());
    }

    /**
     * Returns null when the response holds no ads, so callers must check for null. getAds()
     * must not return null.
     */
    public NativeAdInfo convert(NativeAdResponse response, Map<String, Object> carryOn, String responseId) {
        List<NativeAdResponse.NativeAdItem> nativeAdList = response.getAds();
        // Only the first ad of the response is used
        if (nativeAdList.size() > 0) {
            NativeAdResponse.NativeAdItem nativeAdItem = nativeAdList.get(0);
            NativeAdResponse.NativeConfig nativeConfig = nativeAdItem.getNativeConfig();
            // Only the first media URL is kept: an empty media array throws
            // ArrayIndexOutOfBoundsException, and a null config or media array throws
            // NullPointerException.
            return new NativeAdInfo(nativeAdItem.getType(),
                nativeConfig.getTitle(),
                nativeConfig.getDescription(),
                nativeConfig.getIconUrl(),
                nativeConfig.getMediaUrls()[0],
                nativeConfig.getCallToAction(),
                nativeConfig.getRating(),
                nativeConfig.getClickThroughUrl(),
                nativeConfig.getDuration(),
                nativeConfig.getVolumeMode(),
                toNativeAdEvents(nativeConfig.getEventUrls()),
                carryOn,
                responseId);
        }
        return null;
    }
}
