/*
 * Subtype of AdEventListener that adds no methods.
 */
package com.welvelix.common.ad.event;

public interface DismissEventListener extends AdEventListener{
}
