/*
 * Stands for a full-screen ad unit whose load and show only ever fail: each call posts a Runnable
 * to a main-looper Handler, and that Runnable reports the failure to whatever listener is set when
 * it runs.
 */
package com.garleno.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garleno.sdk.GarleNo;
import com.garleno.sdk.YAErrorCode;

/**
 * Full-screen ad for one ad unit. No wire format of this format is known, so no ad is ever
 * served: load reports NO_FILL and show reports NOT_LOADED, both on the main thread.
 */
public class YAInterstitialAd {
    private final String adUnitId;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread after load or show
     * has already returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public YAInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        GarleNo.getInstance().log(Log.DEBUG, "No fill for " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs, so one set just after load still
                // hears of the failure; with no listener set, the result is dropped.
                if (listener != null) {
                    listener.onLoadFailure(adUnitId, YAErrorCode.NO_FILL, null);
                }
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // show reports NOT_LOADED even after a load call, because load never succeeds;
                    // the exception argument is null.
                    listener.onShowFailure(adUnitId, YAErrorCode.NOT_LOADED, null);
                }
            }
        });
    }

    public interface InterstitialAdListener {
        void onCardShow(String placementId);

        void onCardClose(String placementId);

        void onAdClick(String placementId);

        void onAdLeftApplication(String placementId);

        void onLoadSuccess(String placementId);

        void onLoadFailure(String placementId, YAErrorCode errorCode, Exception exception);

        void onShowFailure(String placementId, YAErrorCode errorCode, Exception exception);

        void onAdStarted(String placementId);

        void onAdEnded(String placementId);
    }
}
