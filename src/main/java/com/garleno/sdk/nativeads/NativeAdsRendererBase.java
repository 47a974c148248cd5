/*
 * Renders native ads into views, reusing one view holder per view through a weak cache. Subclasses
 * create holders and pick the render target. renderAd binds the ad to the holder and then asks the
 * ad to render into that target.
 */
package com.garleno.sdk.nativeads;

import android.view.View;

import androidx.annotation.Keep;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class NativeAdsRendererBase<ViewHolderType extends NativeAdViewHolder<NativeAdType>,
        NativeAdType extends NativeAd<RenderViewType>, ViewMapperType, RenderViewType> {
  /**
   * Keys and holders are both weakly held, so a holder can be collected and rebuilt on a later
   * render of the same view.
   */
  private WeakHashMap<View, WeakReference<ViewHolderType>> viewHolderMap;
  private ViewMapperType viewMapper;

  protected NativeAdsRendererBase(ViewMapperType viewMapper) {
    this.viewMapper = viewMapper;
    viewHolderMap = new WeakHashMap<>();
  }

  @SuppressWarnings("unused")
  @Keep
  protected abstract ViewHolderType createViewHolder(View parentView, ViewMapperType viewMapper);

  protected abstract RenderViewType getRenderView(ViewHolderType viewHolder);

  private void updateView(ViewHolderType viewHolder, NativeAdType nativeAd) {
    viewHolder.bind(nativeAd);
  }

  @SuppressWarnings("unused")
  @Keep
  public void renderAd(View view, NativeAdType nativeAd) {
    WeakReference<ViewHolderType> viewHolderRef = viewHolderMap.get(view);
    ViewHolderType viewHolder = viewHolderRef != null ? viewHolderRef.get() : null;
    if (viewHolder == null) {
      viewHolder = createViewHolder(view, viewMapper);
      viewHolderMap.put(view, new WeakReference<>(viewHolder));
    }
    // detach runs whenever the holder is not already bound to this ad, including a freshly created
    // holder; re-rendering the same ad skips it.
    if (!viewHolder.isBoundToAd(nativeAd)) {
      viewHolder.detach();
    }
    updateView(viewHolder, nativeAd);
    nativeAd.render(getRenderView(viewHolder));
  }
}
