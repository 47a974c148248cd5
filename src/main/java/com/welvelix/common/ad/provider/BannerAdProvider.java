/*
 * Forwards a banner vendor's events, which subclasses report through callback, to the presenter's
 * AdInteractionCallback: a load reaches it as onClick and a start as onClose, while the base
 * listener only logs the rest. The presenter sets the listener, loads and takes getView; destroy
 * drops the listener, so later vendor events reach no one.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.view.View;

import com.welvelix.common.ad.callback.AdCallback;
import com.welvelix.common.ad.callback.AdInteractionCallback;
import com.welvelix.common.ad.event.AdEventListener;
import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * A banner whose view the presenter adds to its container once loaded.
 */
public abstract class BannerAdProvider extends AdProvider {
    private AdInteractionCallback bannerAdListener;

    protected AdEventListener callback = new ProviderEventListener() {
        @Override
        protected AdCallback getListener() {
            return bannerAdListener;
        }

        @Override
        public void onLoad() {
            // Null before setBannerAdListener and after destroy; events arriving then are dropped.
            if (bannerAdListener != null) {
                bannerAdListener.onClick();
            }
        }

        @Override
        public void onStart() {
            if (bannerAdListener != null) {
                bannerAdListener.onClose();
            }
        }
    };

    public BannerAdProvider(Context context, AdProviderEntity entity) {
        super(context, entity);
    }

    public abstract View getView();

    public void setBannerAdListener(AdInteractionCallback listener) {
        this.bannerAdListener = listener;
    }

    /**
     * Goes through the base listener's onClick, which only logs; the presenter's listener is not
     * called.
     */
    public void notifyAdShown() {
        callback.onClick();
    }

    @Override
    public void destroy(Context context) {
        bannerAdListener = null;
        super.destroy(context);
    }
}
