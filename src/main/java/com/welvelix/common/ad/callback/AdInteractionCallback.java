/*
 * Adds click and close hooks to the inherited load-failure hook.
 */
package com.welvelix.common.ad.callback;

public interface AdInteractionCallback extends AdCallback {
    void onClick();
    void onClose();
}
