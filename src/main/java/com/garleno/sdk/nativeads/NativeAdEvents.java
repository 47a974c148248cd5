/*
 * Maps each event type to its tracking URLs, copying the given map so later changes to it do not
 * show here.
 */
package com.garleno.sdk.nativeads;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NativeAdEvents implements Serializable {

    private final Map<NativeTypes.NativeAdEventType, String[]> events;

    public NativeAdEvents(Map<NativeTypes.NativeAdEventType, String[]> events) {
        this.events = new HashMap<>();
        this.events.putAll(events);
    }

    public String[] getEvents(NativeTypes.NativeAdEventType eventType) {
        String[] urls = this.events.get(eventType);
        if (urls != null) {
            return urls;
        } else {
            // Missing types yield the shared OptOutUrlBuilder.EMPTY_STRINGS instead of null.
            return OptOutUrlBuilder.EMPTY_STRINGS;
        }
    }
}
