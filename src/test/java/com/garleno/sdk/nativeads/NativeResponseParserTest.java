/*
 * Feeds NativeResponseParser a JSON string built around one ad object and checks the
 * NativeAdResponse it returns. The first test covers the defaults the parser fills in for keys the
 * ad omits. The second expects one malformed ad in the array to make the whole parse throw.
 */
package com.garleno.sdk.nativeads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garleno.sdk.nativeads.NativeTypes.NativeAdEventType;
import com.garleno.sdk.nativeads.NativeTypes.NativeAdType;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeResponseParserTest
{
    /**
     * AD has campaignId, adId and a nativeConfig with a single impression event URL, but no type
     * or volumeMode key, so the first test reads what the parser supplies for those.
     */
    private static final String AD = "{\"campaignId\":7,\"adId\":\"a1\",\"nativeConfig\":{\"title\":\"T\","
            + "\"description\":\"D\",\"iconUrl\":\"http://127.0.0.1/i.png\",\"cta\":\"Install\",\"rating\":4.5,"
            + "\"mediaUrls\":[\"http://127.0.0.1/m.png\"],\"clickThroughUrl\":\"http://127.0.0.1/c\","
            + "\"eventUrls\":{\"impression\":[\"http://127.0.0.1/imp\"]}}}";

    @Test
    public void parsesAdsWithDefaultsForMissingKeys() throws JSONException
    {
        NativeAdResponse response = new NativeResponseParser().parse("{\"responseId\":\"r1\",\"ads\":[" + AD + "]}");

        assertEquals("r1", response.getResponseId());
        NativeAdResponse.NativeAdItem item = response.getAds().get(0);
        assertEquals(NativeAdType.StaticNativeAd, item.getType());
        NativeAdResponse.NativeConfig config = item.getNativeConfig();
        assertEquals("Install", config.getCallToAction());
        assertEquals(4.5f, config.getRating(), 0.001f);
        // volumeMode is absent from AD and is expected to stay null rather than get a default.
        assertNull(config.getVolumeMode());
        assertArrayEquals(new String[]{"http://127.0.0.1/imp"}, config.getEventUrls().getEventUrls().get(NativeAdEventType.Impression));
        // assertSame, not assertEquals: an event type with no URLs maps to the shared
        // OptOutUrlBuilder.EMPTY_STRINGS array itself, so an equal copy would fail here.
        assertSame(OptOutUrlBuilder.EMPTY_STRINGS, config.getEventUrls().getEventUrls().get(NativeAdEventType.Click));
    }

    @Test(expected = JSONException.class)
    public void oneBadAdFailsTheWholeResponse() throws JSONException
    {
        // The second ad has only adId; the JSONException must escape parse rather than that ad
        // being skipped, so no partial response comes back.
        new NativeResponseParser().parse("{\"responseId\":\"r1\",\"ads\":[" + AD + ",{\"adId\":\"a2\"}]}");
    }
}
