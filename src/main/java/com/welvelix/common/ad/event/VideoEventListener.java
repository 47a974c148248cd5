/*
 * AdEventListener plus a notification for when the video ends.
 */
package com.welvelix.common.ad.event;

public interface VideoEventListener extends AdEventListener {

    void onVideoEnd();
}
