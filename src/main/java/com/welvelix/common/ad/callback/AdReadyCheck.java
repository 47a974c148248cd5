/*
 * Single-method readiness check, separate from the AdCallback hierarchy.
 */
package com.welvelix.common.ad.callback;

public interface AdReadyCheck {
    boolean isReady();
}
