package com.garleno.sdk.nativeads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class UrlOpener {
  /**
   * Opens the url in whatever app handles it, a browser or a store page. A null url or a device
   * with no such app is only logged.
   */
  static void openUrl(String url, Context context) {
    if (url == null) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.w("UrlOpener", "No activity to open " + url, e);
    }
  }
}
