/*
 * Splash callback type that adds nothing beyond PresenterCallback's events.
 */
package com.welvelix.common.ad.presenter.callback;

import com.welvelix.common.ad.presenter.callback.PresenterCallback;

public interface SplashAdListener extends PresenterCallback {
}
