/*
 * Static-ad renderer that builds its holders through StaticNativeAdViewHolder.create and renders
 * each ad into the holder's nativeAdView.
 */
package com.garleno.sdk.nativeads;

import android.view.View;

public class NativeStaticAdsRenderer extends NativeAdsRendererBase<StaticNativeAdViewHolder,
        StaticNativeAd, ViewMapper, NativeAdView> {

  public NativeStaticAdsRenderer(ViewMapper viewMapper) {
    super(viewMapper);
  }

  @Override
  protected StaticNativeAdViewHolder createViewHolder(View parentView, ViewMapper viewMapper) {
    return StaticNativeAdViewHolder.create(parentView, viewMapper);
  }

  @Override
  protected NativeAdView getRenderView(StaticNativeAdViewHolder viewHolder) {
    return viewHolder.nativeAdView;
  }
}
