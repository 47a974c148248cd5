/*
 * Turns the ad server's JSON text into NativeAdResponse objects, top-down. parse reads the
 * envelope, parseAds walks the ads array, parseAd reads each item, parseNativeConfig reads its
 * creative, and parseEventUrls collects the tracking URLs. Required keys are read with get calls,
 * so a missing one throws JSONException and drops the whole response. Optional keys go through
 * JsonHelper. The parser keeps no state between calls.
 */
package com.garleno.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

import com.garleno.sdk.commons.json.JsonHelper;
import com.garleno.sdk.nativeads.NativeAdResponse.EventUrls;
import com.garleno.sdk.nativeads.NativeAdResponse.NativeAdItem;
import com.garleno.sdk.nativeads.NativeAdResponse.NativeConfig;
import com.garleno.sdk.nativeads.NativeTypes.NativeAdEventType;
import com.garleno.sdk.nativeads.NativeTypes.NativeAdType;
import com.garleno.sdk.nativeads.NativeTypes.VolumeMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NativeResponseParser
{
    private NativeAdItem parseAd(JSONObject ad) throws JSONException
    {
        // A missing type falls back to StaticNativeAd. A present value must match an enum constant
        // name exactly, or valueOf throws IllegalArgumentException, which is not a JSONException.
        NativeAdType type = NativeAdType.valueOf(JsonHelper.optString(ad, "type", NativeAdType.StaticNativeAd.toString()));
        // getInt throws JSONException when the key is missing or its value cannot be read as a
        // number.
        Integer campaignId = ad.getInt("campaignId");
        String  adId = ad.getString("adId");
        NativeConfig nativeConfig = parseNativeConfig(ad.getJSONObject("nativeConfig"));

        return new NativeAdItem(type, campaignId, adId, nativeConfig);
    }

    private List<NativeAdItem> parseAds(JSONArray ads) throws JSONException
    {
        List<NativeAdItem> nativeAdItems = new ArrayList<NativeAdItem>();
        // Items keep the array order. One bad entry fails the whole list instead of being skipped.
        for (int i = 0; i < ads.length(); i++)
        {
            JSONObject ad = ads.getJSONObject(i);
            nativeAdItems.add(parseAd(ad));

        }
        return nativeAdItems;
    }

    private void parseEventUrl(JSONObject eventUrls, EventUrls dest, NativeAdEventType eventType) throws JSONException
    {
        // An absent key gives OptOutUrlBuilder.EMPTY_STRINGS, so every type looked up gets an
        // entry, never a missing one.
        String[] eventUrl = JsonHelper.optStringArray(eventUrls, eventType.toString(), OptOutUrlBuilder.EMPTY_STRINGS);
        dest.addEventUrl(eventType, eventUrl);
    }

    private NativeConfig parseNativeConfig(JSONObject nativeConfig) throws JSONException
    {
        String title = nativeConfig.getString("title");
        String description = nativeConfig.getString("description");
        String iconUrl = nativeConfig.getString("iconUrl");
        String cta = nativeConfig.getString("cta");
        // rating, duration and volumeMode are read through JsonHelper's optional getters and are
        // the only optional fields of the config.
        Float rating = JsonHelper.optFloat(nativeConfig, "rating");

        // mediaUrls is required: getJSONArray throws when the key is absent.
        String[] mediaUrls = JsonHelper.toStringArray(nativeConfig.getJSONArray("mediaUrls"));
        String clickThroughUrl = nativeConfig.getString("clickThroughUrl");
        Integer duration = JsonHelper.optInteger(nativeConfig, "duration");
        String volumeMode = JsonHelper.optStringOrNull(nativeConfig, "volumeMode");
        // An absent mode stays null. A present value that names no VolumeMode constant makes
        // valueOf throw.
        VolumeMode innerVolumeMode = volumeMode != null ? VolumeMode.valueOf(volumeMode) : null;
        // The eventUrls object must exist even if none of the event keys inside it do.
        EventUrls eventUrls = parseEventUrls(nativeConfig.getJSONObject("eventUrls"));

        return new NativeConfig(title, description, iconUrl, cta, rating, mediaUrls, clickThroughUrl, duration, innerVolumeMode, eventUrls);
    }

    private EventUrls parseEventUrls(JSONObject eventUrls) throws JSONException
    {
        // Thirteen event types are looked up one by one. A type not listed here never gets an
        // entry in the map.
        EventUrls urls = new EventUrls();
        parseEventUrl(eventUrls, urls, NativeAdEventType.Impression);
        parseEventUrl(eventUrls, urls, NativeAdEventType.Click);
        parseEventUrl(eventUrls, urls, NativeAdEventType.Start);
        parseEventUrl(eventUrls, urls, NativeAdEventType.FirstQuartile);
        parseEventUrl(eventUrls, urls, NativeAdEventType.Midpoint);
        parseEventUrl(eventUrls, urls, NativeAdEventType.ThirdQuartile);
        parseEventUrl(eventUrls, urls, NativeAdEventType.Complete);
        parseEventUrl(eventUrls, urls, NativeAdEventType.Mute);
        parseEventUrl(eventUrls, urls, NativeAdEventType.Unmute);
        parseEventUrl(eventUrls, urls, NativeAdEventType.Rewind);
        parseEventUrl(eventUrls, urls, NativeAdEventType.PlayerExpand);
        parseEventUrl(eventUrls, urls, NativeAdEventType.PlayerCollapse);
        parseEventUrl(eventUrls, urls, NativeAdEventType.Error);
        return urls;
    }

    /**
     * Both responseId and ads are required. An empty ads array gives an empty list, not an error.
     */
    NativeAdResponse parse(String input) throws JSONException
    {
        JSONObject response = new JSONObject(input);
        String responseId = response.getString("responseId");
        JSONArray ads = response.getJSONArray("ads");

        return new NativeAdResponse(responseId, parseAds(ads));
    }
}
