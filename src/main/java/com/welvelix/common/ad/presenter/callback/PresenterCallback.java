package com.welvelix.common.ad.presenter.callback;

/**
 * What a presenter tells the screen that asked for an ad.
 */
public interface PresenterCallback {
	/**
	 * adInfo is the loaded provider's ad type name, such as "Native" or "Banner".
	 */
	void onAdLoaded(String adInfo);

	void onAdFailedToLoad();

	void onAdClicked();
}
