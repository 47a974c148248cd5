package com.welvelix.common.ad.preload;

import android.widget.ImageView;

import com.welvelix.common.ad.config.LoadedAd;

/**
 * Pluggable asset loader, installed through AdPreloadManager.delegate to do the real work.
 */
public interface AdPreloader {
    boolean preloadAd(String str, LoadedAd loadedAd, PreloadCallback preloadCallback);

    void loadImage(ImageView imageView, String str);

    interface PreloadCallback {
        void onSuccess(LoadedAd loadedAd);

        void onFailure();
    }
}
