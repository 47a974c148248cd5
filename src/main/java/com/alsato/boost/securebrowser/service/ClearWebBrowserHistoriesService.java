package com.alsato.boost.securebrowser.service;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.alsato.boost.common.SafeJobIntentService;
import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.welvelix.common.Logger2;

import java.io.File;

/**
 * Wipes what a browsing session leaves behind: the history table and, with "clear_all", cookies,
 * web storage, saved form and auth data and the WebView's cache folders.
 */
public class ClearWebBrowserHistoriesService extends SafeJobIntentService {
    private static final Logger2 LOG = Logger2.createLogger(ClearWebBrowserHistoriesService.class);
    private static final int JOB_ID = 180801;

    public static void start(Context context, Intent intent) {
        enqueueWorkSafely(context, ClearWebBrowserHistoriesService.class, JOB_ID, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        BookmarkManager.getInstance(this).clearHistory();
        if (!intent.getBooleanExtra("clear_all", false)) {
            return;
        }
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(this);
        webViewDatabase.clearFormData();
        webViewDatabase.clearHttpAuthUsernamePassword();
        for (String dir : new String[]{"appcache", "databases", "geolocation"}) {
            deleteContents(getDir(dir, Context.MODE_PRIVATE));
        }
        LOG.debug("Browser data cleared");
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                LOG.debug("Cannot delete " + file);
            }
        }
    }
}
