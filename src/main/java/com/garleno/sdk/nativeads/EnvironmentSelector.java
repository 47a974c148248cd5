package com.garleno.sdk.nativeads;

import android.content.Context;

class EnvironmentSelector {
  /**
   * The context is ignored; the base URL is always the same. The loader appends "/ads" and "/log".
   */
  String getBaseUrl(Context context) {
    return "https://sdk.adprovider.example";
  }
}
