package com.garleno.sdk.nativeads;

import android.content.Context;

class EnvironmentSelector {
  /**
   * The context is ignored; the setting garleno.base_url, when set, replaces the built-in base URL.
   * The loader appends "/ads" and "/log".
   */
  String getBaseUrl(Context context) {
    return System.getProperty("garleno.base_url", "https://sdk.adprovider.example");
  }
}
