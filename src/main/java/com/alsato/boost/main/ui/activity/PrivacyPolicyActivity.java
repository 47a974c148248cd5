/*
 * Shows the privacy policy page in a WebView inside a swipe-refresh layout. The URL is built from
 * the current locale's language and country, the app version name, today's date and an optional
 * anchor extra. The WebViewClient drives the refresh spinner from page start and finish. An error
 * loading the main page shows a toast and closes the screen. onDestroy tears down the WebView.
 */
package com.alsato.boost.main.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alsato.boost.R;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.common.ui.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrivacyPolicyActivity extends FinishOnStopActivity {
    private static final Logger2 logger = Logger2.createLogger(PrivacyPolicyActivity.class);

    /**
     * Assigned after the WebViewClient is installed; the client's callbacks only run once loading
     * proceeds after onCreate, by which point this field is set.
     */
    SwipeRefreshLayout mRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cf);

        // Title Bar
        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.sh)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        mWebView = findViewById(R.id.a0p);

        Locale locale = LocaleUtils.getLocale();
        // Language and country are lowercased with the locale itself, and the date uses yyyyMMdd
        // in Locale.US so the dt value is always eight ASCII digits.
        String baseUrl = String.format(
                "https://apps.example/%s/privacy_policy?lan=%s&rg=%s&appv=%s&dt=%s&display_mode=embeddedview",
                "AlsaTo".toLowerCase(), locale.getLanguage().toLowerCase(locale),
                locale.getCountry().toLowerCase(locale), AdConfigStrings.getVersionName(),
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));

        // A non-empty anchor extra is appended as a URL fragment; a missing or empty extra leaves
        // the URL unchanged.
        String anchor = getIntent().getStringExtra("anchor");
        if (!TextUtils.isEmpty(anchor)) {
            baseUrl = baseUrl + "#" + anchor;
        }

        logger.info("URL: " + baseUrl);
        mWebView.loadUrl(baseUrl);

        mWebView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true); //设定支持viewport
        webSettings.setLoadWithOverviewMode(false);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // 设置不用系统浏览器打开,直接显示在当前WebView
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images or scripts are ignored; only a failed
                // main document closes the screen.
                if (!request.isForMainFrame()) {
                    return;
                }
                mRefreshLayout.setRefreshing(false);
                Toast.makeText(PrivacyPolicyActivity.this, getString(R.string.ql), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        mRefreshLayout = findViewById(R.id.qq);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading restarts the page load, so onPageStarted shows the spinner again.
                mWebView.reload();
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.gp,
                R.color.gq,
                R.color.gr,
                R.color.gs);
        // With the swipe gesture disabled, the layout acts only as a loading indicator that the
        // client callbacks switch on and off.
        mRefreshLayout.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and the field cleared before super.onDestroy.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    /**
     * Declared after the methods but assigned at the start of onCreate; everything in onCreate and
     * onDestroy depends on that assignment.
     */
    private WebView mWebView;
}
