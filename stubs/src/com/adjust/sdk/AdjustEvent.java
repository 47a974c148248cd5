// Stand-in for the Adjust SDK's AdjustEvent (the SDK is not served here): an event named by its token.
package com.adjust.sdk;

public final class AdjustEvent {

    public final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
