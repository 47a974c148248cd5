/*
 * A concrete loader that adds no carry-ons of its own and turns every preloaded response into a
 * StaticNativeAd.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;

import com.garleno.sdk.nativeads.converters.NativeAdInfo;
import com.garleno.sdk.nativeads.listeners.NativeAdListener;

import java.util.HashMap;
import java.util.Map;

public final class StaticNativeAdLoader extends NativeAdLoader {

  @Override
  protected final Map<String, Object> getCarryOns() {
    // The map is empty, so the request's carry-ons hold only RestrictedUser.
    return new HashMap<>();
  }

  @Override
  protected final NativeAd getNativeAd(NativeAdInfo nativeAdInfo, Bitmap bitmapIcon,
                                       Bitmap bitmapMedia, NativeAdListener nativeAdListener) {
    // Built for both ad types; for a video response, bitmapMedia is null.
    return new StaticNativeAd(nativeAdInfo, bitmapIcon, bitmapMedia, nativeAdListener);
  }

  public static final class Builder extends NativeAdLoader.Builder<StaticNativeAdLoader, StaticNativeAdLoader.Builder> {

    public Builder(Context context, String accessToken, String appUnitToken) {
      // The third argument becomes the loader's adUnitId.
      super(context, accessToken, appUnitToken);
    }

    @Override
    protected final StaticNativeAdLoader createNativeAdLoader() {
      return new StaticNativeAdLoader();
    }

    @Override
    protected final StaticNativeAdLoader.Builder createNativeAdBuilder() {
      // Returning this makes every base setter hand back this Builder for chaining.
      return this;
    }
  }
}
