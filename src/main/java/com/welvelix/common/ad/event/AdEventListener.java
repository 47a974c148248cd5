/*
 * Lifecycle listener covering start, error with message, load, impression, click and dismiss.
 */
package com.welvelix.common.ad.event;

public interface AdEventListener {

    void onStart();

    void onError(String errorMsg);

    void onLoad();

    void onImpression();

    void onClick();

    void onDismiss();
}
