/*
 * Holds the views of one ad layout and the ad currently bound to them. populate fills each view
 * slot from a mapper, and bind records the ad. A renderer uses isBoundToAd to tell whether the
 * views already show a given ad before it detaches and rebinds.
 */
package com.garleno.sdk.nativeads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

@Keep
public abstract class NativeAdViewHolder<T extends NativeAd> {
  @SuppressWarnings("WeakerAccess")
  protected T nativeAd;

  public View mediaView;
  protected ImageView iconView;
  protected TextView titleView;
  protected Button actionButtonView;
  protected TextView descriptionView;
  protected TextView ratingTextView;
  protected ImageView ratingIconImageView;
  protected ImageView privacyView;

  protected void bind(T nativeAd) {
    this.nativeAd = nativeAd;
  }

  protected abstract void detach();

  @SuppressWarnings("WeakerAccess")
  protected T getNativeAd() {
    return nativeAd;
  }

  /**
   * Compares by identity; a holder with no ad never matches, even when it is passed null.
   */
  boolean isBoundToAd(NativeAd nativeAd) {
    return getNativeAd() != null && getNativeAd() == nativeAd;
  }

  @SuppressWarnings("unchecked")
  public void populate(BaseViewMapper viewMapper, View parentView) {
    // Each slot prefers a view set directly on the mapper, otherwise looking up the mapper's id
    // under parentView. An unmatched id leaves the slot null, and a view of the wrong class throws
    // ClassCastException at the cast.
    mediaView = (viewMapper.getMediaView() == null ? parentView.findViewById(viewMapper.getMediaViewId()) : viewMapper.getMediaView());
    iconView = (ImageView) (viewMapper.getIconView() == null ? parentView.findViewById(viewMapper.getIconViewId()) : viewMapper.getIconView());
    titleView = (TextView) (viewMapper.getTitleView() == null ? parentView.findViewById(viewMapper.getTitleViewId()) : viewMapper.getTitleView());
    actionButtonView = (Button) (viewMapper.getCtaButtonView() == null ? parentView.findViewById(viewMapper.getCtaViewId()) : viewMapper.getCtaButtonView());
    descriptionView = (TextView) (viewMapper.getDescriptionView() == null ? parentView.findViewById(viewMapper.getDescriptionViewId()) : viewMapper.getDescriptionView());
    ratingTextView = (TextView) (viewMapper.getRatingView() == null ? parentView.findViewById(viewMapper.getRatingViewId()) : viewMapper.getRatingView());
    ratingIconImageView = (ImageView) (viewMapper.getRatingIconView() == null ? parentView.findViewById(viewMapper.getRatingIconViewId()) : viewMapper.getRatingIconView());
    privacyView = (ImageView) (viewMapper.getOptOutView() == null ? parentView.findViewById(viewMapper.getOptOutViewId()) : viewMapper.getOptOutView());
  }
}
