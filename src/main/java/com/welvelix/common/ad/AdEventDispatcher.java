/*
 * Relays each ad event to every listener in its list, in list order, so one AdEventListener can
 * stand for many. The single instance is created lazily with double-checked locking on a volatile
 * field. A listener that throws stops delivery to the listeners after it.
 */
package com.welvelix.common.ad;

import androidx.annotation.NonNull;

import com.welvelix.common.ad.presenter.AdType2;

import java.util.ArrayList;
import java.util.List;

public final class AdEventDispatcher implements AdEventListener {
    private static volatile AdEventDispatcher instance;

    /**
     * No add or remove method is declared here; the list is package-private and iterated without a
     * lock. It must not change during dispatch, or the for-each loop throws
     * ConcurrentModificationException.
     */
    List<AdEventListener> listeners = new ArrayList<>();

    public static AdEventDispatcher getInstance() {
        if (instance == null) {
            // The lock is the AdManager class object, not this class. The volatile field keeps
            // other threads from seeing a partly built instance.
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdEventDispatcher();
                }
            }
        }
        return instance;
    }

    private AdEventDispatcher() {
    }

    @Override
    public final void onAdLoaded(@NonNull String adPresenter, @NonNull AdType2 adType) {
        for (AdEventListener listener : listeners) {
            listener.onAdLoaded(adPresenter, adType);
        }
    }

    @Override
    public final void onAdShowed(@NonNull String adPresenter, @NonNull AdType2 adType) {
        for (AdEventListener listener : listeners) {
            listener.onAdShowed(adPresenter, adType);
        }
    }

    @Override
    public final void onAdClicked(@NonNull String adPresenter, @NonNull AdType2 adType) {
        for (AdEventListener listener : listeners) {
            listener.onAdClicked(adPresenter, adType);
        }
    }

    @Override
    public final void onAdClosed(@NonNull String adPresenter, @NonNull AdType2 adType) {
        for (AdEventListener listener : listeners) {
            listener.onAdClosed(adPresenter, adType);
        }
    }

    @Override
    public final void onAdFailed(@NonNull String adPresenter, @NonNull AdType2 adType) {
        for (AdEventListener listener : listeners) {
            listener.onAdFailed(adPresenter, adType);
        }
    }
}
