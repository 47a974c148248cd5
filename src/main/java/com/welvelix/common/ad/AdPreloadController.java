package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;

import java.util.Hashtable;
import java.util.Map;

/**
 * Holds at most one preloaded presenter per placement string, from the start of loading until it
 * is popped or its load fails.
 */
public class AdPreloadController {
    AdStatusListener preloadListener;
    private static Logger2 LOG = Logger2.createLogger("AdPreloadController");
    private static volatile AdPreloadController instance;
    /**
     * Hashtable locks each call separately. The explicit blocks make get-then-remove sequences
     * atomic.
     */
    private final Map<String, NativeAndBannerPresenter> preloadedPresenters;

    public static AdPreloadController getInstance() {
        if (instance == null) {
            synchronized (AdPreloadController.class) {
                if (instance == null) {
                    instance = new AdPreloadController();
                }
            }
        }
        return instance;
    }

    private AdPreloadController() {
        this.preloadedPresenters = new Hashtable<>();
    }

    /**
     * Refuses when a presenter for the placement is already loading or loaded. Passing false makes
     * createAdPresenter build a new presenter instead of popping this cache.
     */
    public final boolean preloadAd(Context context, String strPresenter) {
        if (this.isPreloading(strPresenter)) {
            LOG.info(strPresenter + " is preloading, cancel current preload");
            return false;
        } else if (this.isPreloaded(strPresenter)) {
            LOG.info(strPresenter + " is preloaded, cancel current preload");
            return false;
        } else {
            NativeAndBannerPresenter adPresenter = AdManager.getInstance().createAdPresenter(context.getApplicationContext(), strPresenter, false);
            if (adPresenter == null) {
                LOG.error("Cannot create AdPresenter for preload. AdPresenterStr: " + strPresenter);
                return false;
            } else {
                // The listener is set before loadAd, so a load that finishes at once still reports
                // back.
                adPresenter.callback = new PreloadListener(context.getApplicationContext(), strPresenter);
                synchronized (this.preloadedPresenters) {
                    if (this.isPreloading(strPresenter) || this.isPreloaded(strPresenter)) {
                        adPresenter.destroy(context.getApplicationContext());
                        return false;
                    }
                    // A stored presenter that is neither loading nor loaded blocks neither check,
                    // so a new preload replaces it here.
                    NativeAndBannerPresenter stale = this.preloadedPresenters.get(strPresenter);
                    if (stale != null) {
                        stale.destroy(context.getApplicationContext());
                    }
                    this.preloadedPresenters.put(strPresenter, adPresenter);
                    adPresenter.loadAd(context.getApplicationContext());
                }
                if (this.preloadListener != null) {
                    this.preloadListener.onLoadStart(strPresenter);
                }
                return true;
            }
        }
    }

    public final boolean isPreloading(String strPresenter) {
        synchronized (this.preloadedPresenters) {
            NativeAndBannerPresenter adPresenter = this.preloadedPresenters.get(strPresenter);
            return adPresenter != null && adPresenter.loading;
        }
    }

    public final boolean isPreloaded(String strPresenter) {
        synchronized (this.preloadedPresenters) {
            NativeAndBannerPresenter adPresenter = this.preloadedPresenters.get(strPresenter);
            return adPresenter != null && adPresenter.isLoaded();
        }
    }

    /**
     * Removes without destroying. The caller now owns the presenter.
     */
    public final NativeAndBannerPresenter popPresenter(String strPresenter) {
        synchronized (this.preloadedPresenters) {
            NativeAndBannerPresenter adPresenter = this.preloadedPresenters.get(strPresenter);
            if (adPresenter == null) {
                return null;
            } else {
                this.preloadedPresenters.remove(strPresenter);
                LOG.info("Pop up ad presenter: " + strPresenter);
                return adPresenter;
            }
        }
    }

    /**
     * Destroys, then removes. The returned presenter is already destroyed.
     */
    public final NativeAndBannerPresenter takePreloadedPresenter(Context context, String strPresenter) {
        synchronized (this.preloadedPresenters) {
            NativeAndBannerPresenter adPresenter = this.preloadedPresenters.get(strPresenter);
            if (adPresenter == null) {
                return null;
            } else {
                adPresenter.destroy(context.getApplicationContext());
                this.preloadedPresenters.remove(strPresenter);
                return adPresenter;
            }
        }
    }

    final class PreloadListener extends AdPresenterListener {
        private Context context;
        private String adPlacement;

        PreloadListener(Context context, String adPlacement) {
            this.context = context;
            this.adPlacement = adPlacement;
        }

        @Override
        public final void onAdError() {
            LOG.error("Failed to preload ad");
            // A failed preload is destroyed and dropped so the placement can be preloaded again.
            AdPreloadController.this.takePreloadedPresenter(this.context, this.adPlacement);
            if (AdPreloadController.this.preloadListener != null) {
                AdPreloadController.this.preloadListener.onLoadFailed(this.adPlacement);
            }
        }

        @Override
        public final void onAdLoaded(String s) {
            LOG.info("onAdLoaded");
            if (AdPreloadController.this.preloadListener != null) {
                AdPreloadController.this.preloadListener.onLoadSuccess(this.adPlacement);
            }
        }
    }
}
