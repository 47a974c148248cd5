/*
 * Declares the two hooks AdManager uses to wrap a placement's ordered provider array in a
 * presenter: one for native and banner placements, and one used for interstitial placements.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ad.presenter.InterstitialPresenter;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Factory of creating ad presenter instances
 *
 */
public interface AdPresenterFactory {
    NativeAndBannerPresenter createPresenter(Context activity, String adPresenterStr, AdProvider[] adProviders);
    InterstitialPresenter createBannerPresenter(Context activity, String adPresenterStr, AdProvider[] adProviders);
}
