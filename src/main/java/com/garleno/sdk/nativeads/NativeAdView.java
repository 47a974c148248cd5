/*
 * A ViewabilityLayout exposing the three standard view constructors; it is the container that
 * static ads render into.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeAdView extends ViewabilityLayout {

  public NativeAdView(Context context) {
    super(context);
  }

  public NativeAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
