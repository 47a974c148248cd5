/*
 * Holds one native ad as the SDK passes it on: its type, texts, icon and media URLs, rating, click
 * target, duration, event tracking and response id. Every field except responseId is final and set
 * once in the constructor. Most values are copied straight from the arguments, but userRestricted
 * and volumeMode are derived from a carry-on map of caller options. The getters only read these
 * fields back.
 */
package com.garleno.sdk.nativeads.converters;

import androidx.annotation.Keep;

import com.garleno.sdk.nativeads.NativeAdEvents;
import com.garleno.sdk.nativeads.NativeTypes;

import java.io.Serializable;
import java.util.Map;

public class NativeAdInfo implements Serializable {

    private final NativeTypes.NativeAdType nativeAdType;
    private final String title;
    private final String description;
    private final String iconUrl;
    private final String mediaUrl;
    private final String callToAction;
    private final Float rating;
    private final String clickThroughUrl;
    private final Integer duration;
    private final NativeAdEvents nativeAdEvents;
    /**
     * True only when the carry-on map holds a Boolean true under the RestrictedUser key; any
     * missing key yields false.
     */
    private final boolean userRestricted;
    private final NativeTypes.VolumeMode volumeMode;
    private String responseId;

    public NativeAdInfo(final NativeTypes.NativeAdType nativeAdType,
                        final String title,
                        final String description,
                        final String iconUrl,
                        final String mediaUrl,
                        final String callToAction,
                        final Float rating,
                        final String clickThroughUrl,
                        final Integer duration,
                        final NativeTypes.VolumeMode volumeMode,
                        final NativeAdEvents nativeAdEvents,
                        final Map<String, Object> carryOn,
                        final String responseId) {
        this.nativeAdType = nativeAdType;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.mediaUrl = mediaUrl;
        this.callToAction = callToAction;
        this.rating = rating;
        this.clickThroughUrl = clickThroughUrl;
        this.duration = duration;
        this.nativeAdEvents = nativeAdEvents;
        this.responseId = responseId;
        // The carry-on map must not be null, and a value under RestrictedUser that is not a
        // Boolean throws ClassCastException.
        userRestricted =
                carryOn.get(NativeTypes.CarryOn.RestrictedUser.name()) != null &&
                        (Boolean)carryOn.get(NativeTypes.CarryOn.RestrictedUser.name());
        // A volume mode carried over from the caller overrides the one from the response
        if (carryOn.get(NativeTypes.CarryOn.VolumeMode.name()) != null) {
            // The carried value must be a NativeTypes.VolumeMode, or this cast throws
            // ClassCastException; when the key is absent the response's volume mode is kept
            // instead.
            this.volumeMode = (NativeTypes.VolumeMode) carryOn.get(NativeTypes.CarryOn.VolumeMode.name());
        } else {
            this.volumeMode = volumeMode;
        }
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public NativeAdEvents getNativeAdEvents() {
        return nativeAdEvents;
    }

    public NativeTypes.NativeAdType getNativeAdType() {
        return nativeAdType;
    }

    public Float getRating() {
        return rating;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getTitle() {
        return title;
    }

    @Keep
    public NativeTypes.VolumeMode getVolumeMode() {
        return volumeMode;
    }

    public boolean isUserRestricted() {
        return userRestricted;
    }
}
