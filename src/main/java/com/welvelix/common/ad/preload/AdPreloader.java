/*
 * Pluggable backend for AdPreloadManager: preloads a URL for a LoadedAd, reporting through
 * PreloadCallback, and loads images into views.
 */
package com.welvelix.common.ad.preload;

import android.widget.ImageView;

import com.welvelix.common.ad.config.LoadedAd;

public interface AdPreloader {
    boolean preloadAd(String url, LoadedAd loadedAd, PreloadCallback preloadCallback);

    void loadImage(ImageView imageView, String imageUrl);

    interface PreloadCallback {
        void onSuccess(LoadedAd loadedAd);

        void onFailure();
    }
}
