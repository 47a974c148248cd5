/*
 * Presenter callback with an extra event for when the ad closes.
 */
package com.welvelix.common.ad.presenter.callback;

public interface InterstitialPresenterCallback extends PresenterCallback {
	void onAdClosed();
}
