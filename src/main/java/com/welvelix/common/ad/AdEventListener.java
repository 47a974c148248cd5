/*
 * Callbacks for an ad's load, show, click, close and failure, each naming the presenter string and
 * the AdType2; AdEventDispatcher implements it to forward to many listeners.
 */
package com.welvelix.common.ad;

import androidx.annotation.NonNull;

import com.welvelix.common.ad.presenter.AdType2;

public interface AdEventListener {

    void onAdLoaded(@NonNull String adPresenter, @NonNull AdType2 adType);

    void onAdShowed(@NonNull String adPresenter, @NonNull AdType2 adType);

    void onAdClicked(@NonNull String adPresenter, @NonNull AdType2 adType);

    void onAdClosed(@NonNull String adPresenter, @NonNull AdType2 adType);

    void onAdFailed(@NonNull String adPresenter, @NonNull AdType2 adType);

}
