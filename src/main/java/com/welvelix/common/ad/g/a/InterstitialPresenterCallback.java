package com.welvelix.common.ad.g.a;

public interface InterstitialPresenterCallback extends PresenterCallback {
	void onAdClosed();
}
