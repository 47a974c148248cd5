/*
 * A static native ad that passes its parsed info, icon and media bitmaps, and listener unchanged
 * to RenderableNativeAd.
 */
package com.garleno.sdk.nativeads;

import android.graphics.Bitmap;

import com.garleno.sdk.nativeads.converters.NativeAdInfo;
import com.garleno.sdk.nativeads.listeners.NativeAdListener;

public class StaticNativeAd extends RenderableNativeAd {
  public StaticNativeAd(NativeAdInfo nativeAdInfo, Bitmap bitmapIcon,
                        Bitmap bitmapMedia, NativeAdListener nativeAdListener) {
    super(nativeAdInfo, bitmapIcon, bitmapMedia, nativeAdListener);
  }
}
