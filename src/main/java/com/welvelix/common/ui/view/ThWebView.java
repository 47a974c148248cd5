package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * WebView of the library's browser screens.
 */
public class ThWebView extends WebView {

    public ThWebView(Context context) {
        super(context);
    }

    public ThWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Chrome client that reaches its activity without keeping it alive: getHostActivity() is null
     * once the activity is gone.
     */
    public static class ChromeClient extends WebChromeClient {
        private final WeakReference<FragmentActivity> hostActivity;

        public ChromeClient(FragmentActivity activity) {
            hostActivity = new WeakReference<>(activity);
        }

        public FragmentActivity getHostActivity() {
            return hostActivity.get();
        }
    }
}
