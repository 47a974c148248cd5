/*
 * Finds a user agent string, trying the http.agent system property first and falling back to the
 * WebView default only when that gives null or an error. On API 17 and later the fallback calls
 * WebSettings.getDefaultUserAgent on a new thread. Before that it reads a throwaway WebView's
 * settings on the calling thread, so the callback may run on either thread.
 */
package com.garleno.sdk.commons.device;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UserAgent {

    public interface UserAgentCallback {
        void onResult(String userAgent, Throwable throwable);
    }

    public static void getUserAgent(final Context context, final UserAgentCallback callback) {
        readSystemUserAgent(new UserAgentCallback() {
            @Override
            public final void onResult(String result, Throwable throwable) {
                // A non-null property value is returned as it is, without consulting WebView.
                if (throwable == null && result != null) {
                    callback.onResult(result, null);
                } else if (Build.VERSION.SDK_INT >= 17) {
                    UserAgent.fetchUserAgentAsync(context, callback);
                } else {
                    UserAgent.loadWebViewUserAgent(context, callback);
                }
            }
        });
    }

    private static void readSystemUserAgent(UserAgentCallback userAgentCallback) {
        String ua = null;
        try {
            ua = System.getProperty("http.agent");
        } catch (Exception e) {
            userAgentCallback.onResult(null, e);
        }
        userAgentCallback.onResult(ua, null);
    }

    private static void fetchUserAgentAsync(final Context context, final UserAgentCallback callback) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                String sysUserAgent = null;
                Throwable throwable = null;
                try {
                    // Throwable is caught so that even errors from WebView setup reach the
                    // callback instead of ending the thread.
                    sysUserAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Throwable th) {
                    throwable = th;
                    Log.e("fetchUserAgent", throwable.toString());
                }
                callback.onResult(sysUserAgent, throwable);
            }
        }).start();
    }

    private static void loadWebViewUserAgent(Context context, UserAgentCallback callback) {
        String sysUserAgent = null;
        Throwable e = null;
        try {
            // Builds a WebView only to read its settings; any Throwable is handed to the callback
            // together with a null result.
            sysUserAgent = new WebView(context).getSettings().getUserAgentString();
        } catch (Throwable th) {
            e = th;
        }
        callback.onResult(sysUserAgent, e);
    }
}
