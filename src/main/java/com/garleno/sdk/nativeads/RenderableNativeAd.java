/*
 * Native ad whose impression depends on viewability reports from its view. render builds an
 * EventsSender from the ad's event URLs and registers this ad as the NativeAdView's viewability
 * listener. After that, each report updates the shared visible flag, and becoming visible starts
 * the time measurement, with an impression delay of one second.
 */
package com.garleno.sdk.nativeads;

import android.graphics.Bitmap;

import com.garleno.sdk.nativeads.converters.NativeAdInfo;
import com.garleno.sdk.nativeads.listeners.NativeAdListener;

class RenderableNativeAd extends NativeAd<NativeAdView> implements BaseViewabilityMonitoringHelper.ViewabilityListener
{
    private final static long IMPRESSION_DELAY = 1000;

    @Override
    protected long getImpressionDelay()
    {
        return IMPRESSION_DELAY;
    }

    RenderableNativeAd(NativeAdInfo nativeAdInfo, Bitmap icon, Bitmap media, NativeAdListener nativeAdListener)
    {
        super(nativeAdInfo, icon, media, nativeAdListener);
    }

    @Override
    protected boolean isImpressionable()
    {
        return true;
    }

    @Override
    public void onViewabilityChange(boolean viewable)
    {
        currentlyVisible.set(viewable);
        if(viewable)
        {
            startTimeMeasurement();
        }
    }

    @Override
    protected void render(NativeAdView nativeAdView)
    {
        // A new sender is built on every render call, replacing any earlier one.
        eventsSender = new EventsSender(getNativeAdInfo().getNativeAdEvents());
        nativeAdView.setViewabilityListener(this);
    }
}
