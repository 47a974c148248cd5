package com.welvelix.common.ad.presenter;

/**
 * Listener which communicates with {@link com.welvelix.common.ad.presenter.callback.PresenterCallback}
 */
public interface AdPresenterListener {
	/**
	 * In AdPresenter, load failure and rejection both make the presenter try the next provider.
	 */
	void onAdLoaded();

	void onAdShow();

	//加载广告失败
	void onAdFailedToLoad();

	//广告不适合显示
	void onAdReject();

	void onAdClicked();
}
