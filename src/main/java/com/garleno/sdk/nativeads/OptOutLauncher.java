package com.garleno.sdk.nativeads;

import android.content.Context;

class OptOutLauncher {
  /**
   * Shows the opt-out page in a browser.
   */
  static void launch(String url, Context context) {
    UrlOpener.openUrl(url, context);
  }
}
