/*
 * Subtype of AdEventListener that adds no methods.
 */
package com.welvelix.common.ad.event;

public interface ClickEventListener extends AdEventListener {

}
