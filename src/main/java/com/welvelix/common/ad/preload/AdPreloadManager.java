/*
 * Process-wide singleton that forwards preload and image-load requests to a settable AdPreloader
 * delegate. Until delegate is assigned, both calls only log, and preloadAd returns false.
 */
package com.welvelix.common.ad.preload;

import android.widget.ImageView;

import com.welvelix.common.ad.config.LoadedAd;
import com.welvelix.common.Logger2;

public class AdPreloadManager {

    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("260B3D012C0803150C0A342D021A080E0B27300902150003083A15"));
    private static AdPreloadManager instance;
    public AdPreloader delegate;

    /**
     * Creates the instance lazily; the second null check inside the lock keeps two threads that
     * both saw null from each creating one.
     */
    public static AdPreloadManager getInstance() {
        if (instance == null) {
            synchronized (AdPreloadManager.class) {
                if (instance == null) {
                    instance = new AdPreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the delegate's result, or false with no callback invoked when no delegate is set.
     */
    public final boolean preloadAd(String url, LoadedAd loadedAd, AdPreloader.PreloadCallback callback) {
        if (delegate == null) {
            logger.debug("AdResourcePreloader not set, cancel load: ".concat(String.valueOf(url)));
            return false;
        }
        return delegate.preloadAd(url, loadedAd, callback);
    }

    public final void loadImage(ImageView imageView, String imageUrl) {
        if (delegate == null) {
            logger.debug("AdResourcePreloader not set, cancel load: ".concat(String.valueOf(imageUrl)));
        } else {
            delegate.loadImage(imageView, imageUrl);
        }
    }

    private AdPreloadManager() {
    }
}
