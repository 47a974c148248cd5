/*
 * Subtype of AdDisplayCallback that adds no methods of its own.
 */
package com.welvelix.common.ad.callback;

public interface AdFullCallback extends AdDisplayCallback {

}
