package com.welvelix.common.ui.view;

import android.webkit.WebViewClient;

/**
 * WebViewClient of the library's browser screens.
 */
public class ThWebViewClient extends WebViewClient {
}
