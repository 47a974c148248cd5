/*
 * Fires an ad's tracking URLs for a given event type, replacing two placeholders before each
 * request. Impression URLs go through a process-wide LRU cache of up to 1000 URLs, so each is sent
 * once while it stays cached; every other event type sends its URLs on each call.
 */
package com.garleno.sdk.nativeads;

import android.util.LruCache;

import androidx.annotation.Keep;

import com.garleno.sdk.commons.net.RedirectFollower;

@Keep
public class EventsSender {
    private static final int SESSION_URL_HASH_BANK_SIZE = 1000;

    /**
     * Static, so shared by all instances; keyed by the raw URL before placeholder replacement, and
     * an evicted URL would be sent again.
     */
    private static final LruCache<String, Boolean> sentUrlsHashes = new LruCache<>(SESSION_URL_HASH_BANK_SIZE);

    private final NativeAdEvents nativeAdEvents;

    public EventsSender(NativeAdEvents nativeAdEvents) {
        this.nativeAdEvents = nativeAdEvents;
    }

    private void send(String url) {
        url = url.replace("{deviceOrientation}", "Portrait")
                .replace("{duration}", "0");

        new RedirectFollower().fetch(url, 15000, 7);
    }

    private void send(String[] urls) {
        for (String url : urls) {
            send(url);
        }
    }

    private void sendOnce(String[] urls) {
        for (String url : urls) {
            if (sentUrlsHashes.get(url) == null) {
                sentUrlsHashes.put(url, true);
                send(url);
            }
        }
    }

    int getNumberOfCachedUrls() {
        return sentUrlsHashes.size();
    }

    void sendEvents(NativeTypes.NativeAdEventType eventType) {
        if (eventType == NativeTypes.NativeAdEventType.Impression) {
            sendOnce(this.nativeAdEvents.getEvents(eventType));
        } else {
            send(this.nativeAdEvents.getEvents(eventType));
        }
    }

}
