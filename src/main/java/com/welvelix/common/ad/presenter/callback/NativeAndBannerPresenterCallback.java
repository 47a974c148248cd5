/*
 * Marker type for native and banner callbacks; it adds no methods.
 */
package com.welvelix.common.ad.presenter.callback;

public interface NativeAndBannerPresenterCallback extends PresenterCallback {
}
