/*
 * Holds a parsed ad-server reply: a response id and a list of ad items. Each item has a type,
 * campaign, ad id and a NativeConfig with the creative's text, icon and media URLs, video settings
 * and tracking URLs. The static parse hands the raw text to NativeResponseParser, which builds
 * these objects through their constructors. EventUrls is the only type filled after construction,
 * through addEventUrl; the rest expose getters only.
 */
package com.garleno.sdk.nativeads;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garleno.sdk.nativeads.NativeTypes.NativeAdEventType;
import com.garleno.sdk.nativeads.NativeTypes.NativeAdType;
import com.garleno.sdk.nativeads.NativeTypes.VolumeMode;

import org.json.JSONException;

public class NativeAdResponse
{
    private String          responseId;
    private List<NativeAdItem> ads;

    public NativeAdResponse(String responseId, List<NativeAdItem> ads)
    {
        this.responseId = responseId;
        this.ads = ads;
    }

    /**
     * A new parser is made for each call. A missing required key comes back as JSONException.
     */
    static NativeAdResponse parse(String response) throws JSONException
    {
        return new NativeResponseParser().parse(response);
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller affect this response.
     */
    public List<NativeAdItem> getAds()
    {
        return ads;
    }

    public String getResponseId()
    {
        return responseId;
    }

    /**
     * campaignId and adId are stored but have no getters in this class; only the type and the
     * config are read out.
     */
    public static class NativeAdItem
    {
        private NativeAdType   type;
        private Integer        campaignId;
        private String         adId;
        private NativeConfig   nativeConfig;

        public NativeAdItem(NativeAdType type, Integer campaignId, String adId, NativeConfig nativeConfig)
        {
            this.type = type;
            this.campaignId = campaignId;
            this.adId = adId;
            this.nativeConfig = nativeConfig;
        }

        public NativeAdType getType()
        {
            return type;
        }

        public NativeConfig getNativeConfig()
        {
            return nativeConfig;
        }
    }

    public static class NativeConfig
    {
        private String          title;
        private String          description;
        private String          iconUrl;
        private String          cta;
        /**
         * Null when the reply has no rating; the static view holder hides its rating views in that
         * case.
         */
        private Float           rating;
        private String[]        mediaUrls;
        private String          clickThroughUrl;
        /**
         * duration and volumeMode are both optional in the reply and stay null when absent.
         */
        private Integer         duration;
        private VolumeMode      volumeMode;
        private EventUrls       eventUrls;

        public NativeConfig(String title, String description, String iconUrl, String cta, Float rating, String[] mediaUrls, String clickThroughUrl, Integer duration,
                VolumeMode volumeMode, EventUrls eventUrls)
        {
            this.title = title;
            this.description = description;
            this.iconUrl = iconUrl;
            this.cta = cta;
            this.rating = rating;
            this.mediaUrls = mediaUrls;
            this.clickThroughUrl = clickThroughUrl;
            this.duration = duration;
            this.volumeMode = volumeMode;
            this.eventUrls = eventUrls;
        }

        public String getTitle()
        {
            return title;
        }

        public String getDescription()
        {
            return description;
        }

        public String getIconUrl()
        {
            return iconUrl;
        }

        public String getCallToAction()
        {
            return cta;
        }

        public Float getRating()
        {
            return rating;
        }

        /**
         * Returns the stored array, so writes by the caller change this config.
         */
        public String[] getMediaUrls()
        {
            return mediaUrls;
        }

        public String getClickThroughUrl()
        {
            return clickThroughUrl;
        }

        public Integer getDuration()
        {
            return duration;
        }

        public VolumeMode getVolumeMode()
        {
            return volumeMode;
        }

        public EventUrls getEventUrls()
        {
            return eventUrls;
        }
    }

    public static class EventUrls
    {
        /**
         * Initial capacity is the number of event types, because the parser adds one entry for
         * each type it looks up.
         */
        private final Map<NativeAdEventType, String[]> eventUrls = new HashMap<>(NativeAdEventType.values().length);

        public Map<NativeAdEventType, String[]> getEventUrls()
        {
            // A read-only view of the live map: entries added later still show through, but the
            // String arrays inside can still be changed.
            return Collections.unmodifiableMap(eventUrls);
        }

        /**
         * put replaces any earlier entry, so adding the same type twice keeps only the last array.
         */
        public void addEventUrl(NativeAdEventType eventType, String[] urls)
        {
            eventUrls.put(eventType, urls);
        }
    }
}
