/*
 * Callback invoked once an ad has been shown.
 */
package com.welvelix.common.ad.presenter;

public interface AdShowListener {
    void onAdShown();
}
