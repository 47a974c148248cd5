/*
 * Declares the release step that presenters implement to free their providers and callbacks.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ad.presenter.callback.PresenterCallback;

public interface AdPresenterLifecycle<T extends PresenterCallback> {

	/**
	 * 释放Presenter
	 */
	void destroy(Context context);

}
