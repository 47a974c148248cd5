/*
 * Keeps at most one ad presenter per placement for preloading, in a Hashtable whose accesses are
 * also wrapped in blocks synchronized on the map itself. preloadAd asks AdManager for a fresh,
 * non-cached presenter, attaches a PreloadListener, stores the presenter and starts its load. The
 * listener drops the entry on error and reports start, success and failure to the optional
 * preloadListener. isPreloading and isPreloaded read the stored entry's state.
 * AdManager.createAdPresenter removes entries with popPresenter to hand them to a caller.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;

import java.util.Hashtable;
import java.util.Map;

public class AdPreloadController {
    /**
     * Set through AdManager.setPreloadListener and may stay null, so every use is null-checked.
     */
    AdStatusListener preloadListener;
    private static Logger2 LOG = Logger2.createLogger("AdPreloadController");
    private static volatile AdPreloadController instance;
    /**
     * An entry stays here until it is popped, taken after an error, or replaced. A successfully
     * loaded entry is kept.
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
     * The first two checks are an unlocked fast path. The same checks repeat under the lock,
     * because another thread may have stored a presenter while this one was being created. Passing
     * false to createAdPresenter stops it from popping the very entry being preloaded.
     */
    public final boolean preloadAd(Context context, String placement) {
        if (this.isPreloading(placement)) {
            LOG.info(placement + " is preloading, cancel current preload");
            return false;
        } else if (this.isPreloaded(placement)) {
            LOG.info(placement + " is preloaded, cancel current preload");
            return false;
        } else {
            NativeAndBannerPresenter adPresenter = AdManager.getInstance().createAdPresenter(context.getApplicationContext(), placement, false);
            if (adPresenter == null) {
                LOG.error("Cannot create AdPresenter for preload. AdPresenterStr: " + placement);
                return false;
            } else {
                // The callback is attached before loadAd, so a result reported during loading
                // reaches this listener.
                adPresenter.callback = new PreloadListener(context.getApplicationContext(), placement);
                synchronized (this.preloadedPresenters) {
                    if (this.isPreloading(placement) || this.isPreloaded(placement)) {
                        adPresenter.destroy(context.getApplicationContext());
                        return false;
                    }
                    // Reached only when the existing entry is neither loading nor loaded, so that
                    // entry is destroyed before being replaced.
                    NativeAndBannerPresenter stale = this.preloadedPresenters.get(placement);
                    if (stale != null) {
                        stale.destroy(context.getApplicationContext());
                    }
                    this.preloadedPresenters.put(placement, adPresenter);
                    // loadAd runs while the lock is held, so isPreloading callers wait until the
                    // load has been started.
                    adPresenter.loadAd(context.getApplicationContext());
                }
                // onLoadStart fires after the lock is released, and only when a new presenter was
                // stored.
                if (this.preloadListener != null) {
                    this.preloadListener.onLoadStart(placement);
                }
                return true;
            }
        }
    }

    public final boolean isPreloading(String placement) {
        synchronized (this.preloadedPresenters) {
            NativeAndBannerPresenter adPresenter = this.preloadedPresenters.get(placement);
            return adPresenter != null && adPresenter.loading;
        }
    }

    public final boolean isPreloaded(String placement) {
        synchronized (this.preloadedPresenters) {
            NativeAndBannerPresenter adPresenter = this.preloadedPresenters.get(placement);
            return adPresenter != null && adPresenter.isLoaded();
        }
    }

    /**
     * Removes the entry without destroying it, so ownership moves to the caller. Returns null when
     * nothing is stored for the placement.
     */
    public final NativeAndBannerPresenter popPresenter(String placement) {
        synchronized (this.preloadedPresenters) {
            NativeAndBannerPresenter adPresenter = this.preloadedPresenters.get(placement);
            if (adPresenter == null) {
                return null;
            } else {
                this.preloadedPresenters.remove(placement);
                LOG.info("Pop up ad presenter: " + placement);
                return adPresenter;
            }
        }
    }

    /**
     * Unlike popPresenter, this destroys the presenter before removing it, so the returned object
     * is already destroyed. The error path uses it to clear a failed preload.
     */
    public final NativeAndBannerPresenter takePreloadedPresenter(Context context, String placement) {
        synchronized (this.preloadedPresenters) {
            NativeAndBannerPresenter adPresenter = this.preloadedPresenters.get(placement);
            if (adPresenter == null) {
                return null;
            } else {
                adPresenter.destroy(context.getApplicationContext());
                this.preloadedPresenters.remove(placement);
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

        /**
         * On failure the entry is destroyed and removed, so the next preloadAd can start over. The
         * listener is told afterwards.
         */
        @Override
        public final void onAdError() {
            LOG.error("Failed to preload ad");
            AdPreloadController.this.takePreloadedPresenter(this.context, this.adPlacement);
            if (AdPreloadController.this.preloadListener != null) {
                AdPreloadController.this.preloadListener.onLoadFailed(this.adPlacement);
            }
        }

        /**
         * On success the presenter stays in the map, so isPreloaded turns true for later
         * createAdPresenter calls.
         */
        @Override
        public final void onAdLoaded(String s) {
            LOG.info("onAdLoaded");
            if (AdPreloadController.this.preloadListener != null) {
                AdPreloadController.this.preloadListener.onLoadSuccess(this.adPlacement);
            }
        }
    }
}
