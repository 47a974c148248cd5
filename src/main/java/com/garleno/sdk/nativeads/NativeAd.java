/*
 * Base for a loaded native ad: holds its info, icon and media bitmaps and its listener, sends
 * tracking events through eventsSender, and decides impressions by timer. A subclass supplies
 * rendering, the impression delay and isImpressionable, updates currentlyVisible, and calls
 * startTimeMeasurement; after the delay a background thread fires onImpression only if the ad is
 * still visible and impressionable.
 */
package com.garleno.sdk.nativeads;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.garleno.sdk.nativeads.converters.NativeAdInfo;
import com.garleno.sdk.nativeads.listeners.NativeAdListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeAd<RenderViewType> {

    protected AtomicBoolean currentlyVisible = new AtomicBoolean();
    private final Object impressionSyncObject = new Object();


    protected EventsSender eventsSender;
    private final Bitmap icon;
    private final NativeAdInfo nativeAdInfo;
    private final Object nativeAdListener;
    private final Bitmap media;

    public NativeAd(NativeAdInfo nativeAdInfo, Bitmap icon, Bitmap media, final NativeAdListener nativeAdListener) {
        this.nativeAdInfo = nativeAdInfo;
        this.icon = icon;
        this.media = media;
        // A Context or ComponentCallbacks listener, such as an Activity, is held weakly so the ad
        // does not keep it alive; any other listener is held strongly, and getNativeAdListener
        // unwraps either form.
        if (nativeAdListener != null) {
            if (nativeAdListener instanceof Context || nativeAdListener instanceof ComponentCallbacks) {
                this.nativeAdListener = new WeakReference<>(nativeAdListener);
            } else {
                this.nativeAdListener = nativeAdListener;
            }
        } else {
            this.nativeAdListener = null;
        }

    }

    public Bitmap getIcon() {
        return this.icon;
    }

    protected abstract long getImpressionDelay();

    Bitmap getMedia() {
        return this.media;
    }

    public NativeAdInfo getNativeAdInfo() {
        return nativeAdInfo;
    }

    protected NativeAdListener getNativeAdListener() {

        if (nativeAdListener == null) {
            return null;
        } else if (nativeAdListener instanceof WeakReference) {
            return (NativeAdListener) ((WeakReference) this.nativeAdListener).get();
        } else {
            return (NativeAdListener) this.nativeAdListener;
        }
    }

    public String getResponseId() {
        return nativeAdInfo.getResponseId();
    }

    protected abstract boolean isImpressionable();

    public void onCtaClick(Context context) {
        sendEvent(NativeTypes.NativeAdEventType.Click);
        if (getNativeAdListener() != null) {
            getNativeAdListener().onAdClicked();
        }
        // The click event is sent and the listener told before the click-through URL opens.
        UrlOpener.openUrl(getNativeAdInfo().getClickThroughUrl(), context);
    }

    protected void onImpression() {
        sendEvent(NativeTypes.NativeAdEventType.Impression);
        final NativeAdListener listener = getNativeAdListener();

        if (listener != null) {
            // onImpression runs on the timer thread, so the callback is posted to the main looper
            // before it reaches the listener.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdImpression();
                }
            });
        }
    }

    protected abstract void render(RenderViewType renderView);

    protected void sendEvent(NativeTypes.NativeAdEventType eventType) {
        // Stays null until a subclass assigns it; until then no events are sent, but listener
        // callbacks still run.
        if (this.eventsSender != null) {
            this.eventsSender.sendEvents(eventType);
        }
    }

    protected void startTimeMeasurement() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(getImpressionDelay());
                    // Holding the lock makes overlapping timer threads check and fire one at a
                    // time.
                    synchronized (impressionSyncObject) {
                        if (currentlyVisible.get() && isImpressionable()) {

                            onImpression();
                        }
                    }
                } catch (Exception e) {
                    // impression measurement is abandoned on any failure
                }
            }
        }).start();
    }
}
