/*
 * The BaseViewMapper variant whose media view is typed as ImageView; it is created only through
 * its Builder.
 */
package com.garleno.sdk.nativeads;

import android.view.View;
import android.widget.ImageView;

public class ViewMapper extends BaseViewMapper<ImageView> {

  private ViewMapper(int viewGroupId, int iconViewId, int titleId, int callToActionId, int primaryTextId, int sponsoredTextId, int privacyIconImageViewId, int privacyTextId, Integer layoutId, ImageView viewGroup, View iconView, View titleView, View callToActionView, View primaryTextView, View sponsoredTextView, View privacyIconImageView, View privacyTextView) {
    super(viewGroupId, iconViewId, titleId, callToActionId, primaryTextId, sponsoredTextId, privacyIconImageViewId, privacyTextId, layoutId, viewGroup, iconView, titleView, callToActionView, primaryTextView, sponsoredTextView, privacyIconImageView, privacyTextView);
  }

  public static class Builder extends BaseViewMapper.Builder<ImageView, ViewMapper> {

    public Builder(Integer layoutId) {
      super(layoutId);
    }

    public Builder() {
    }

    @Override
    public ViewMapper build() {
      // Values reach the constructor by position, so the parameter names differ from the builder
      // fields: mediaViewId arrives as viewGroupId, and optOutView as privacyTextView. Keep this
      // order aligned with BaseViewMapper's constructor.
      return new ViewMapper(mediaViewId, iconViewId, titleViewId, ctaButtonViewId, descriptionViewId, ratingViewId, ratingIconViewId, optOutViewId, layoutResId, mediaView, iconView, titleView, ctaButtonView, descriptionView, ratingView, ratingIconView, optOutView);
    }
  }
}
