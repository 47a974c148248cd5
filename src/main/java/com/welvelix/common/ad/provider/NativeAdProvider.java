/*
 * Drives a native ad from fetch to view. loadAd resets fetched and calls the vendor's fetchAd; the
 * vendor reports through eventListener, whose onLoad marks the ad fetched, stamps loadedTime and
 * copies getNativeAdData into adData before notifying the presenter's AdStateCallback. Only after
 * that does createAdView pass the cover views to the vendor's registerView. isDataTimeout compares
 * the age of that load with the configured timeout, and destroy resets the state so that loadAd
 * afterwards does nothing.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.callback.AdCallback;
import com.welvelix.common.ad.callback.AdReadyCheck;
import com.welvelix.common.ad.callback.AdStateCallback;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.LoadedAd;
import com.welvelix.common.ad.event.AdEventListener;
import com.welvelix.common.ad.model.AdCoverViews;
import com.welvelix.common.ad.model.AdLayoutConfig;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.model.AdSourceInfo;
import com.welvelix.common.ad.preload.AdPreloadManager;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ui.view.AspectRatioLayout;

/**
 * A native ad: vendors fetch the ad data, the presenter's view builder lays it out and the vendor
 * registers the views for clicks and impressions.
 */
public abstract class NativeAdProvider extends AdProvider implements LoadedAd {
    private static final Logger2 logger = Logger2.createLogger("NativeAdProvider");
    /**
     * Null until setNativeAdListener and again after destroy; each event checks it before calling.
     */
    private AdStateCallback nativeAdListener;

    public boolean fetched;
    public boolean startMuted = true;
    public NativeAdData adData;
    public int layoutResId;
    public AdLayoutConfig layoutConfig;
    public Bundle adRequestOptions;
    public AdSourceInfo adSourceInfo;
    public AdReadyCheck adReadyCheck;
    /**
     * Zero until the first onLoad.
     */
    private long loadedTime;

    protected AdEventListener eventListener = new ProviderEventListener() {
        @Override
        protected AdCallback getListener() {
            return nativeAdListener;
        }

        @Override
        public void onLoad() {
            fetched = true;
            loadedTime = SystemClock.elapsedRealtime();
            // Read once per load, so adData holds what the vendor had at the moment it reported
            // the load.
            adData = getNativeAdData();
            if (nativeAdListener != null) {
                // The presenter hears of a load through onOpen and of a start through onFinish.
                nativeAdListener.onOpen();
            }
        }

        @Override
        public void onStart() {
            if (nativeAdListener != null) {
                nativeAdListener.onFinish();
            }
        }
    };

    public NativeAdProvider(Context context, AdProviderEntity entity) {
        super(context, entity);
    }

    @Override
    public final void loadAd(Context context) {
        if (destroyed) {
            logger.warn("Provider is destroyed, loadAd: " + entity);
            return;
        }
        // Cleared before fetching, so createAdView refuses to build views until this fetch reports
        // onLoad.
        fetched = false;
        fetchAd();
    }

    protected abstract void fetchAd();

    public void setNativeAdListener(AdStateCallback listener) {
        this.nativeAdListener = listener;
    }

    public abstract NativeAdData getNativeAdData();

    public String getImageUrl() {
        return null;
    }

    public boolean isImageOnly() {
        return false;
    }

    public boolean isPreloadEnabled() {
        return true;
    }

    public boolean isNativeAd() {
        return false;
    }

    /**
     * Template ads inflate layoutResId themselves and take no cover views.
     */
    public boolean isTemplateAd() {
        return false;
    }

    /**
     * Null until the ad is fetched.
     */
    public View createAdView(Context context, AdCoverViews adCoverViews) {
        // Until onLoad runs there is no fetched ad to register, so the caller gets null and has to
        // wait for the load callback.
        if (!fetched) {
            logger.warn("Not fetched, cannot create ad view: " + entity);
            return null;
        }
        return registerView(context, adCoverViews);
    }

    protected abstract View registerView(Context context, AdCoverViews adCoverViews);

    protected void reportError(String errorMsg) {
        logger.error(entity + ": " + errorMsg);
    }

    /**
     * Puts one ImageView in the container and loads the ad's image into it. The image keeps the
     * card's 16:9 media frame, whatever its own size.
     */
    protected ImageView createCoverImageView(ViewGroup container) {
        // Emptied first, so repeated calls leave one image in the container rather than a stack.
        container.removeAllViews();
        ImageView imageView = new ImageView(container.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int[] wh = AspectRatioLayout.calcMeasureSpecs(widthMeasureSpec, heightMeasureSpec, 16, 9);
                super.onMeasure(wh[0], wh[1]);
            }
        };
        // Center-crop fills the whole 16:9 frame and cuts off whatever overflows, leaving no empty
        // bands.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdPreloadManager.getInstance().loadImage(imageView, getImageUrl());
        return imageView;
    }

    /**
     * True once the data has outlived the configured preload timeout, or the cache duration when
     * none is configured.
     */
    public boolean isDataTimeout() {
        AdConfigManager configManager = AdConfigManager.getInstance();
        configManager.ensureInitialized();
        long timeout = configManager.dataSource.getTimeoutPeriod(entity);
        // A zero or negative configured period counts as none, so the provider's cache duration
        // applies; the base default is 60 * 60 * 1000 = 3,600,000 ms.
        if (timeout <= 0) {
            timeout = getCacheDuration();
        }
        long elapsed = SystemClock.elapsedRealtime() - loadedTime;
        // With the one-hour default, a load at 1,000,000 ms checked at 4,700,000 ms gives elapsed
        // 3,700,000 > 3,600,000, so true; exactly 3,600,000 still counts as fresh. A negative
        // elapsed is treated as timed out too.
        return elapsed < 0 || elapsed > timeout;
    }

    public static void postToMainThread(Runnable runnable) {
        // A new Handler on the main looper per call; the runnable is queued and runs later on the
        // main thread, even when this is called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void destroy(Context context) {
        // The listener goes first, so vendor events after destroy reach no one; super then sets
        // destroyed, which makes loadAd return early.
        nativeAdListener = null;
        adData = null;
        fetched = false;
        super.destroy(context);
    }
}
