/*
 * Adds open and finish notifications to the inherited load-failure hook.
 */
package com.welvelix.common.ad.callback;

public interface AdStateCallback extends AdCallback {
    void onOpen();
    void onFinish();
}
