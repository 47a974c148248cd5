/*
 * Subtype of AdCallback declaring nothing beyond the inherited load-failure hook.
 */
package com.welvelix.common.ad.callback;

public interface AdLoadCallback extends AdCallback {

}
