/*
 * Runs an in-app web browser screen: a WebView with a location bar and a bottom bar, plus a
 * bookmark home page that replaces the WebView whenever about:blank finishes loading. Intents,
 * bookmark taps and results from the URL edit screen each set currentUrl and call loadCurrentUrl,
 * which turns the text into either a direct URL or a search URL. The WebViewClient records quick
 * redirects in redirectMap, so the bookmark button can match a redirected page to the bookmark it
 * started from, and injects dark-mode CSS when that mode is on. The nested chrome client drives
 * progress, favicons, titles, full-screen video and the file chooser. Exiting clears history, runs
 * a chain of animations, then shows an interstitial ad or finishes.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.utils.RegionUtils;
import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.alsato.boost.securebrowser.business.BrowserThemeUtils;
import com.alsato.boost.securebrowser.business.BrowserUtils;
import com.alsato.boost.securebrowser.business.FileChooserUtils;
import com.alsato.boost.securebrowser.model.BookmarkItem;
import com.alsato.boost.securebrowser.service.ClearWebBrowserHistoriesService;
import com.alsato.boost.securebrowser.ui.adapter.BookmarkAdapter;
import com.alsato.boost.securebrowser.ui.contract.WebBrowserContract;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserPresenter;
import com.alsato.boost.securebrowser.ui.view.BrowserBottomBar;
import com.alsato.boost.securebrowser.ui.view.BrowserLocationBar;
import com.alsato.boost.securebrowser.ui.view.ExitInhaleAnimView;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThWebView;
import com.welvelix.common.ui.view.ThWebViewClient;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TipView;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The presenter is bound through the annotation and reached via presenterDelegate; it answers with
 * the view callbacks refreshBookmarkButton and showBookmarks, while the popup menu's clicks arrive
 * in onMenuItemClick.
 */
@PresenterBinding(value = WebBrowserPresenter.class)
public class WebBrowserActivity extends SecureBrowserBaseActivity<WebBrowserContract.Presenter>
        implements PopupMenu.OnMenuItemClickListener, WebBrowserContract.WebBrowserView {

    final static Logger2 LOG = Logger2.createLogger(WebBrowserActivity.class);

    /**
     * onActivityResult matches this code to hand the chosen file to filePathCallback, which
     * onShowFileChooser stored.
     */
    private static final int REQUEST_CODE_CHOOSE_FILE = 3;
    /**
     * onActivityResult treats this code and the literal 4 alike: a result carrying a "url" extra
     * loads that URL, and anything else returns to the home page.
     */
    private static final int REQUEST_CODE_MAX = 5;
    /**
     * Checked by saveFile before a download starts; it is requested through permissionHelper when
     * it is missing.
     */
    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Milliseconds between starting the logo animation and revealing the logo title and subtitle
     * during exit.
     */
    private static final int DELAY_START_CLOUD_LOGO_ANIMATION = 500;

    /**
     * URL from the previous onPageStarted; it serves as the redirect source when the WebView
     * reports no URL of its own yet.
     */
    String lastPageUrl;
    /**
     * Raw user text or bookmark URL that loadCurrentUrl turns into a loadable URL; it is also
     * passed to the URL edit screen as the starting text.
     */
    String currentUrl;
    /**
     * Kept up to date in onLoadResource with the WebView's current page URL whenever that changes.
     */
    String referrerUrl = null;

    private Handler handler;
    /**
     * True while the bookmark home page is visible instead of the WebView; back, forward, exit and
     * the bookmark button all branch on it.
     */
    private boolean inHomePageMode = false;
    private View homePageView;
    private LinearLayout homeContentLayout;
    private TextView titleText;
    private RelativeLayout searchBarLayout;
    BookmarkAdapter bookmarkAdapter;

    private ExitInhaleAnimView exitInhaleAnimView;
    private RelativeLayout adLayout;


    WebView webView;
    BrowserBottomBar bottomBar;
    BrowserLocationBar locationBar;
    private BrowserChromeClient chromeClient;
    NativeAndBannerPresenter adPresenter;

    /**
     * Maps a URL reached by redirect to the URL the chain started from, with the time of
     * recording. Entries are only written within 1 s of a user navigation, and findBookmark reads
     * them.
     */
    Map<String, RedirectInfo> redirectMap = new HashMap<>();
    /**
     * Pending WebView file-chooser callback; onActivityResult answers it once and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Set once by exitBrowser; it stops a second exit animation and keeps the URL edit screen from
     * opening while exiting.
     */
    boolean exiting = false;

    PopupMenu overflowMenu;

    /**
     * Time in ms of the latest user navigation. onPageStarted records redirects only within 1000
     * ms of it and moves it forward each time, so a fast chain of redirects stays linked to the
     * first URL.
     */
    long lastNavigateTime;

    private BookmarkManager bookmarkManager;

    /**
     * Non-null only while the bookmark tip is on screen; onBackPressed and a bookmark long press
     * dismiss it before doing anything else.
     */
    TipView userGuideView;

    /**
     * Created and registered at the end of onCreate; onDestroy uses its null state to tell whether
     * setup ran.
     */
    private RuntimePermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class onCreate already finished the activity, stop before any view or
        // WebView setup.
        if (isFinishing()) {
            return;
        }

        // FLAG_SECURE keeps the window contents out of screenshots and the recent-apps thumbnail.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.cg);

        handler = new Handler();

        // Preloads the exit interstitial so that it can be checked and shown once the exit
        // animation ends.
        MvpAdManager.loadInterstitialAd(this, "SafeBrowserMainInterstitial");

        bookmarkManager = BookmarkManager.getInstance(this);

        // Home content
        homePageView = findViewById(R.id.z_);
        titleText = homePageView.findViewById(R.id.xq);
        homeContentLayout = homePageView.findViewById(R.id.l0);
        searchBarLayout = findViewById(R.id.oj);

        // The bookmark grid has nested scrolling and fixed size turned off, so its height follows
        // the number of items inside the home page.
        ThinkRecyclerView bookmarks = findViewById(R.id.oy);
        bookmarks.setNestedScrollingEnabled(false);
        bookmarks.setHasFixedSize(false);

        // Adjust theme
        applyTheme();

        bookmarkAdapter = new BookmarkAdapter(this);
        bookmarkAdapter.listener = bookmarkItemListener;
        // Column count comes from an integer resource, so it can differ between resource
        // configurations.
        int spanCount = getResources().getInteger(R.integer.n);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        bookmarks.setLayoutManager(layoutManager);
        bookmarks.setAdapter(bookmarkAdapter);

        // Search View (URL bar)
        searchBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored once exiting is set, so the edit screen cannot open over the exit
                // animation.
                if (!exiting) {
                    WebBrowserEditUrlActivity.start(WebBrowserActivity.this, currentUrl);
                }
            }
        });

        ImageView more = findViewById(R.id.im);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowMenu.show();
            }
        });
        // The click listener above reads overflowMenu only when clicked, so creating the menu
        // after setting the listener is fine.
        overflowMenu = new PopupMenu(this, more);
        overflowMenu.inflate(R.menu.a);
        overflowMenu.setOnMenuItemClickListener(this);

        // Others
        exitInhaleAnimView = findViewById(R.id.a0b);

        // Content
        webView = findViewById(R.id.a0g);
        // The location bar's icon and URL taps go to locationBarListener.
        locationBar = findViewById(R.id.la);
        locationBar.setBrowserLocationBarListener(locationBarListener);

        // Bottom bar
        bottomBar = findViewById(R.id.ap);
        // Button taps arrive as numeric ids in bottomBarListener.
        bottomBar.setBrowserBottomBarListener(bottomBarListener);
        // Both history buttons start disabled; updateBackForwardButtons enables them once the
        // WebView has history.
        bottomBar.setBackwardButtonEnabled(false);
        bottomBar.setForwardButtonEnabled(false);

        adLayout = findViewById(R.id.ny);

        // Registering the WebView lets a long press on an image reach onCreateContextMenu.
        registerForContextMenu(webView);

        // JavaScript and DOM storage are on, zoom works by pinch without on-screen controls, and
        // wide viewport plus overview mode make pages fit the screen width.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//Enable javascript
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The app cache is capped at 3145728 bytes, which is 3 MiB; cache, database and
        // geolocation data live in private app directories.
        webSettings.setAppCacheMaxSize(3145728L);
        webSettings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Any download the WebView cannot render is offered through SaveImageDialogFragment, with
        // the current page URL as referrer; confirming it leads to saveFile.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LOG.debug("onDownloadStart. Url:" + url + ", mimeType:" + mimetype + ", contentLenght:" + contentLength);

                SaveImageDialogFragment fragment = SaveImageDialogFragment.newInstance(url, webView.getUrl(), mimetype);
                fragment.showSafely(WebBrowserActivity.this, "SaveImageDialogFragment");
            }
        });

        // Kept in a field so that onBackPressed can check and close full-screen video.
        chromeClient = new BrowserChromeClient(this);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new ThWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.debug("==> shouldOverrideUrlLoading, url: " + url);
                // Non-http links are handed to other apps
                if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent;
                    // Try to parse intent first
                    if (url.startsWith("intent://")) {
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            LOG.logException(e);
                            return true;
                        }
                        // Only let web pages reach browsable activities, never an explicit component
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector, together with the BROWSABLE category,
                        // means only browsable activities chosen by intent resolution can receive
                        // it.
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } else {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }

                    // Try to open it through intent
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // If no app handles the intent, the exception is logged and the load is still
                    // consumed.
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        // Ignore
                        LOG.logException(ex);
                    }
                    return true;
                }
                // http and https loads go through the base ThWebViewClient behaviour.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(final WebView view, String url) {
                LOG.debug("==> onLoadResource. Url: " + url);
                // Only a real change of page URL replaces referrerUrl, so resource loads of the
                // same page leave it as is.
                if (view.getUrl() != null && !view.getUrl().equals(referrerUrl)) {
                    referrerUrl = view.getUrl();
                }
            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                LOG.debug("==> onPageStarted, url: " + url + ", favIcon: " + (favicon != null ? "notNull" : "null"));

                // Redirect tracking only runs for a non-null URL; the favicon and toolbar updates
                // below run either way.
                if (url != null) {
                    // Keep track the redirect url
                    String redirectUrl = view.getUrl();
                    // With no WebView URL yet, the previous started URL is used, and on the very
                    // first page the URL itself is used.
                    if (redirectUrl == null) {
                        redirectUrl = lastPageUrl == null ? url : lastPageUrl;
                    }
                    long now = System.currentTimeMillis();
                    long delta = now - lastNavigateTime;
                    // A page that starts more than 1000 ms after the last navigation is not
                    // counted as part of that navigation, and nothing is recorded.
                    if (delta > 1000) {
                        // Expired click.  ignore
                    } else {
                        // Valid click
                        lastNavigateTime = now;
                        // The do/while(false) allows break to skip the remaining checks once this
                        // URL is already recorded.
                        do {
                            // This invoke has already contained, break.
                            if (redirectMap.containsKey(url)) {
                                // An existing entry for this URL is kept as it is, so its first
                                // source is never overwritten.
                                break;
                            }

                            // Current url has been redirect and recorded. Overwrite it.
                            if (redirectMap.containsKey(redirectUrl)) {
                                // Example: a bookmark tap loads "a", and the map holds "a"
                                // recorded at t=100. "a" then redirects to "b" at t=300 with
                                // redirectUrl "a". 300-100 < 1000, so "a" is removed and "b" maps
                                // to (a, 300). A further hop keeps "a" as the origin.
                                RedirectInfo info = redirectMap.get(redirectUrl);
                                // An entry 1000 ms old or older is left alone, and nothing is
                                // added for the new URL in that case.
                                if (info != null && now - info.time < 1000) {
                                    redirectMap.remove(redirectUrl);
                                    redirectMap.put(url, new RedirectInfo(info.url, now));
                                }
                            } else {
                                // First hop of a chain: the new URL points straight at the page it
                                // came from.
                                redirectMap.put(url, new RedirectInfo(redirectUrl, now));
                            }
                        } while (false);

                    }

                }

                // The location bar shows the page's favicon if it arrived with the page start, and
                // otherwise clears the old one.
                if (favicon != null) {
                    locationBar.setFavicon(favicon);
                } else {
                    locationBar.clearFavicon();
                }
                locationBar.onPageLoadStarted();
                // Stored after the redirect bookkeeping, so the next page start sees this URL as
                // its fallback source.
                lastPageUrl = url;

                // The CSS from the raw resource is embedded as base64 and decoded in the page by
                // atob, then appended to head as a style element. The same script runs again in
                // onPageFinished.
                if (BrowserUtils.isDarkModeEnabled(WebBrowserActivity.this)) {
                    // Force CSS enable page
                    String javascript = "javascript:(function() {"
                            + "var parent = document.getElementsByTagName('head').item(0);"
                            + "var style = document.createElement('style');"
                            + "style.type = 'text/css';"
                            + "style.innerHTML = window.atob('" + loadDarkModeCssBase64() + "');"
                            + "parent.appendChild(style)"
                            + "})();";
                    webView.loadUrl(javascript);
                }

                // Updates exit tint, back/forward state and the bookmark icon for the page now
                // loading.
                refreshToolbar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LOG.debug("==> onPageFinished, url: " + url + ", view.url: " + view.getUrl());

                // onDestroy sets webView to null, and callbacks can still arrive afterwards.
                if (webView == null) {
                    // Avoid NullPointer since webView has been released
                    return;
                }

                // about:blank is the home page marker: finishing it switches to the bookmark view
                // and adds nothing to history.
                if ("about:blank".equals(url)) {
                    updateBackForwardButtons();
                    showHomePage();
                    return;
                }

                if (url != null) {
                    // History gets the trimmed URL and the page title as the WebView reports them
                    // now.
                    presenterDelegate.getPresenter().addHistory(url.trim(), view.getTitle());
                }

                // Current url may has been redirect, need to update original url
                if (url != null && url.equals(view.getUrl())) {
                    // currentUrl changes only when the finished URL is the WebView's current one,
                    // so a finish for an earlier hop of a redirect chain does not replace it.
                    currentUrl = url;
                    refreshToolbar();
                }
                // Each finish moves the location bar out of its loading state, whether or not
                // currentUrl changed.
                locationBar.onPageLoadFinished();

                // The style is injected again at finish, after the page's head element has been
                // built.
                if (BrowserUtils.isDarkModeEnabled(WebBrowserActivity.this)) {
                    // Force CSS enable page
                    String javascript = "javascript:(function() {"
                            + "var parent = document.getElementsByTagName('head').item(0);"
                            + "var style = document.createElement('style');"
                            + "style.type = 'text/css';"
                            + "style.innerHTML = window.atob('" + loadDarkModeCssBase64() + "');"
                            + "parent.appendChild(style)"
                            + "})();";
                    webView.loadUrl(javascript);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LOG.error("==> onReceivedError, errorCode: " + errorCode + ", description: " + description + ", url: " + failingUrl);
            }

            // The SSL error is put to the user: the positive button proceeds and the negative
            // button cancels. The cancel listener below also cancels, so backing out of the dialog
            // still answers the handler.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Let the user decide whether to continue
                BaseDialogFragment.Builder dialogBuilder = new BaseDialogFragment.Builder(WebBrowserActivity.this);
                // The message is set on the builder field directly, while the buttons use its
                // chained setters.
                dialogBuilder.messageResId = R.string.uq;
                AlertDialog dialog = dialogBuilder
                        .setPositiveButton(R.string.a2q, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        })
                        .setNegativeButton(R.string.r1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        })
                        .create();
                // The owner activity is set because this dialog is created directly and not
                // through a fragment.
                dialog.setOwnerActivity(WebBrowserActivity.this);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        handler.cancel();
                    }
                });
                dialog.show();
            }
        });


        // Reports the browser as opened through BrowserUtils each time onCreate gets this far.
        BrowserUtils.onBrowserOpened(this);

        // Check user guide
        if (!BrowserUtils.isBookmarkTipShown(this)) {
            // The first launch shows the bookmark tip 200 ms after onCreate. On later launches,
            // the shortcut suggestion dialog is shown at most once instead.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View content = LayoutInflater.from(WebBrowserActivity.this).inflate(R.layout.ha, null);
                    TextView contentText = content.findViewById(R.id.vw);
                    String text = getString(R.string.yt);
                    CharSequence contentTextCs = TipView.formatText(text);
                    contentText.setText(contentTextCs);

                    // The tip is anchored to a bottom bar button, and its content view holds the
                    // formatted text.
                    userGuideView = new TipView.Builder(WebBrowserActivity.this)
                            .setTargetView(bottomBar.findViewById(R.id.g4))
                            .setText(getString(R.string.yt))
                            .setBackgroundColor(ContextCompat.getColor(WebBrowserActivity.this, R.color.aj))
                            .setContentView(content)
                            .setListener(new TipView.Listener() {
                                @Override
                                public void onDismissed(TipView tip) {
                                    // Only the tip that is current here may clear the field and
                                    // mark the tip as shown, so a stale dismissal changes nothing.
                                    if (tip == userGuideView) {
                                        userGuideView = null;
                                        BrowserUtils.setBookmarkTipShown(WebBrowserActivity.this);
                                    }
                                }
                            })
                            .tipView;
                    // A final local copy is taken because the posted runnable must show this exact
                    // tip even if userGuideView changes first.
                    final TipView tipView = userGuideView;
                    // Posting again defers show() to a later pass of the message loop.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            tipView.show(WebBrowserActivity.this);
                        }
                    });
                }
            }, 200);
        } else {
            // The flag is set as soon as the dialog is shown, so it appears on a single launch
            // only.
            if (!BrowserUtils.isSuggestCreateShortcutShown(this)) {
                SuggestCreateBrowserDialogFragment dialogFragment = SuggestCreateBrowserDialogFragment.newInstance();
                dialogFragment.showSafely(this, "SuggestCreateBrowserDialogFragment");
                BrowserUtils.setSuggestCreateShortcutShown(this);
            }
        }

        // Runs after all WebView setup, so the first load uses the settings and clients configured
        // above.
        handleIntent(getIntent());

        // Both bars start in the orientation reported now; onConfigurationChanged keeps them in
        // step later.
        int orientation = NetworkUtils.getOrientation(this);
        bottomBar.setInLandscapeMode(orientation == Configuration.ORIENTATION_LANDSCAPE);
        locationBar.setInLandscapeMode(orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Guide user to grant runtime permission
        permissionHelper = new RuntimePermissionHelper(this, R.string.a0e);
        // Registered here and unregistered in onDestroy.
        permissionHelper.register();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running instance loads its URL in the same WebView.
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        LOG.debug("==> onDestroy");
        // permissionHelper is only set at the end of onCreate, so a null value means the views
        // below were never set up, or cleanup already ran.
        if (permissionHelper == null) {
            super.onDestroy();
            return;
        }

        // Release the permission guide
        permissionHelper.unregister();
        // Set to null so that a repeated onDestroy takes the early return above.
        permissionHelper = null;

        // Listeners are removed before cancel, so no end callback from the exit animation runs on
        // a destroyed activity.
        ExitInhaleAnimView animView = exitInhaleAnimView;
        if (animView.animator != null) {
            animView.animator.removeAllListeners();
            animView.animator.cancel();
            animView.animator = null;
        }

        // The cache is cleared and the WebView destroyed; the null field makes later callbacks
        // such as onPageFinished return early.
        webView.clearCache(true);
        webView.destroy();
        webView = null;

        if (overflowMenu != null) {
            overflowMenu.dismiss();
            overflowMenu = null;
        }

        // Drops every runnable still pending on this handler, such as the delayed tip, the ad-card
        // check and the exit steps.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A null intent or an empty "url" extra loads about:blank, which leads to the home page.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            loadBlankPage();
            return;
        }

        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            loadBlankPage();
            return;
        }
        // A whitespace-only URL leaves currentUrl unchanged, yet the load below still runs with
        // the old value. A null currentUrl becomes a search URL with an empty query.
        if (!TextUtils.isEmpty(url.trim())) {
            currentUrl = url.trim();
        }

        loadCurrentUrl();
        // Stamped after the load starts, so page starts in the next second are tracked as
        // redirects of this navigation.
        lastNavigateTime = System.currentTimeMillis();
    }

    /**
     * Does not switch views itself; onPageFinished for about:blank does that.
     */
    private void loadBlankPage() {
        webView.loadUrl("about:blank");
    }

    void showHomePage() {
        // Hides the location bar and WebView and asks the presenter for bookmarks, which arrive
        // through showBookmarks.
        inHomePageMode = true;

        locationBar.setVisibility(View.GONE);
        locationBar.setInHomePageMode(true);
        bottomBar.setInHomePageMode(true);
        homePageView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // The bookmark list is reloaded each time the home page appears, so changes made elsewhere
        // show up.
        presenterDelegate.getPresenter().loadBookmarks();
    }

    /**
     * The reverse of showHomePage, but it loads nothing; callers start the load themselves.
     */
    private void hideHomePage() {
        inHomePageMode = false;

        locationBar.setVisibility(View.VISIBLE);
        locationBar.setInHomePageMode(false);
        bottomBar.setInHomePageMode(false);
        homePageView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        locationBar.clearFavicon();
    }

    @Override
    public void refreshBookmarkButton() {
        // Three states: on the home page the icon gets the dimmed tint; a bookmarked URL, found
        // directly or through its redirect source, gets the filled icon without tint; otherwise
        // the outline icon gets the active tint.
        String url = webView.getUrl();
        BrowserBottomBar bottomBar = this.bottomBar;
        boolean added = findBookmark(url) != null;
        BrowserBottomBar.LOG.debug("==> showAddedBookmark, added: " + added);
        if (bottomBar.inHomePageMode) {
            bottomBar.bookmarkButton.setColorFilter(bottomBar.getIconColor(false));
            return;
        }
        if (added) {
            bottomBar.bookmarkButton.clearColorFilter();
            bottomBar.bookmarkButton.setImageResource(R.drawable.d3);
            return;
        }
        bottomBar.bookmarkButton.setImageResource(R.drawable.d6);
        bottomBar.bookmarkButton.setColorFilter(bottomBar.getIconColor(true));
    }

    @Override
    public void showBookmarks(List<BookmarkItem> bookmarkList) {
        // The adapter list is replaced and fully redrawn.
        bookmarkAdapter.bookmarkList = bookmarkList;
        bookmarkAdapter.notifyDataSetChanged();

        // Show the ad card if there is enough free space below the bookmarks
        if (BrowserUtils.isBookmarkTipShown(this)) {
            // The ad card is only considered after the bookmark tip has been shown. Heights are
            // read 200 ms later, not straight after the list update.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: a home view of 700dp with 300dp of content leaves 700-56-300 =
                    // 344dp, which is at least 250dp, so an ad loads; with 420dp of content only
                    // 224dp is left, and no ad loads.
                    double freeHeight = homePageView.getHeight() -
                            DimensionUtils.dpToPx(WebBrowserActivity.this, 56.0F) -
                            homeContentLayout.getHeight();

                    if (freeHeight >= DimensionUtils.dpToPx(WebBrowserActivity.this, 250.0F)) {
                        // The previous presenter is destroyed before it is replaced, so that each
                        // bookmark refresh keeps one ad presenter alive.
                        if (adPresenter != null) {
                            adPresenter.destroy(WebBrowserActivity.this);
                        }

                        final CardView cardView = findViewById(R.id.dg);
                        final LinearLayout nativeAdContainer = findViewById(R.id.k9);
                        nativeAdContainer.setBackgroundColor(Color.WHITE);

                        adPresenter = MvpAdManager.getNativeAd(
                                WebBrowserActivity.this,
                                "SafeBrowserBottomCard");
                        // A missing presenter for this placement is logged, and the card stays
                        // hidden.
                        if (adPresenter == null) {
                            LOG.error("Create AdPresenter from AD_PRESENTER_SAFE_BROWSER_MAIN_BOTTOM_CARD is null");
                            return;
                        }
                        // The card becomes visible only when an ad has loaded, and only if the
                        // activity is not finishing.
                        adPresenter.callback = new AdPresenterListener() {
                            @Override
                            public void onAdLoaded(String adType) {
                                if (isFinishing()) {
                                    return;
                                }

                                if (adPresenter != null) {
                                    cardView.setVisibility(View.VISIBLE);

                                    if ("Native".equals(adType)) {
                                        nativeAdContainer.setBackgroundColor(Color.WHITE);
                                    }
                                    adPresenter.showAd(WebBrowserActivity.this, nativeAdContainer);
                                } else {
                                    LOG.debug("mAdPresenter is null");
                                }
                            }

                            @Override
                            public void onAdError() {
                                LOG.error("onAdError");
                            }
                        };
                        adPresenter.loadAd(WebBrowserActivity.this);
                    } else {
                        LOG.debug("no space to show ad");
                    }
                }
            }, 200);
        }
    }

    /**
     * Recomputes all bottom bar state that depends on the current page.
     */
    void refreshToolbar() {
        bottomBar.exitButton.setColorFilter(bottomBar.getIconColor(true));
        updateBackForwardButtons();
        refreshBookmarkButton();
    }

    /**
     * Reads history from the WebView at call time, so it must run after navigation events to be
     * current.
     */
    void updateBackForwardButtons() {
        bottomBar.setBackwardButtonEnabled(webView.canGoBack());
        bottomBar.setForwardButtonEnabled(webView.canGoForward());
    }

    /**
     * The WebView is shown again first, so that the page reached by going back is visible.
     */
    private void goBack() {
        if (inHomePageMode) {
            hideHomePage();
        }
        webView.goBack();
    }

    /**
     * Styles views found in onCreate, so it must run after they are assigned; the dark-mode toggle
     * calls it again.
     */
    void applyTheme() {
        homePageView.setBackgroundColor(BrowserThemeUtils.getBackgroundColor(this));
        searchBarLayout.setBackgroundResource(BrowserThemeUtils.getSearchBarBackground(this));

        titleText.setTextColor(BrowserUtils.isDarkModeEnabled(this) ? getResources().getColor(R.color.b5) :
                getResources().getColor(R.color.b9));
    }

    /**
     * Reads the whole raw CSS resource into a buffer sized by available() and encodes it without
     * line breaks, since a newline would break the single-quoted JavaScript string it is placed
     * in.
     */
    String loadDarkModeCssBase64() {
        InputStream inputStream = getResources().openRawResource(R.raw.h);
        byte[] buffer = new byte[0];
        try {
            // On an IOException the buffer stays at its last value; if the exception happens in
            // available(), an empty array is encoded.
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * Returns null for a null URL; otherwise it looks up the URL itself and then the start URL of
     * its redirect chain.
     */
    private BookmarkItem findBookmark(String url) {
        if (url == null) {
            return null;
        }
        // Example: "a" is bookmarked and redirects to "b"; the lookup for "b" misses, redirectMap
        // gives "a", and that bookmark is returned.
        BookmarkItem bookmarkItem = bookmarkManager.findBookmarkByUrl(url);
        if (bookmarkItem == null) {
            // Find from redirect map
            if (redirectMap.containsKey(url)) {
                RedirectInfo redirectInfo = redirectMap.get(url);
                if (redirectInfo != null) {
                    String originalUrl = redirectInfo.url;
                    bookmarkItem = bookmarkManager.findBookmarkByUrl(originalUrl);
                }
            }
        }
        LOG.debug("GetBookmarkInfo of url: " + url + ", Is Null: " + (bookmarkItem == null));
        LOG.debug("Redirect Url Map: " + redirectMap);
        return bookmarkItem;
    }

    private void loadCurrentUrl() {
        // Leaves the home page first, since every path below either loads a page or returns.
        hideHomePage();

        String url = currentUrl;
        if (isValidUrl(url)) {
            if (!url.contains("://")) {
                url = "http://" + url;
            }
        } else {
            // Anything that is not a valid URL is sent to a search engine as the query.
            url = buildSearchUrl(this, url);
        }

        // A null here only comes from buildSearchUrl failing to encode, and then nothing is
        // loaded.
        if (url == null) {
            return;
        }
        // Asking for the page already shown reloads it, so a repeated request still refreshes.
        if (url.equals(webView.getUrl())) {
            webView.reload();
        } else {
            // The URL stands in as the title until onReceivedTitle replaces it.
            locationBar.setTitle(url);
            webView.loadUrl(url);
        }
    }

    /**
     * A region check picks one of two search endpoints; a null query becomes empty, and null is
     * returned only if UTF-8 encoding is unavailable.
     */
    private static String buildSearchUrl(Context context, String url) {
        try {
            String home;
            if (RegionUtils.isInChina(context)) {
                home = "http://www.baidu.com/s?wd=";
            } else {
                home = "http://www.google.com/search?q=";
            }
            // URLEncoder turns spaces into '+' and escapes reserved characters, so the query fits
            // in the URL.
            String encode = "";
            if (url != null) {
                encode = URLEncoder.encode(url, "UTF-8");
            }
            return home + encode;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The scheme is added to a local copy for the check only; the caller's string is unchanged.
     */
    private static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        // Avoid user input "www.xyz.com" before fix it
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // Patterns.WEB_URL must match the whole string, so text with spaces fails and is searched
        // instead.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    @Override
    public void onBackPressed() {
        // Back handling in order: close the tip, leave full-screen video, exit from the home page,
        // go back in history, or else load about:blank to reach the home page.
        if (userGuideView != null) {
            userGuideView.dismiss(this);
            userGuideView = null;
            return;
        }

        if (chromeClient != null && chromeClient.isCustomViewShowing()) {
            chromeClient.onHideCustomView();
            return;
        }
        // On the home page, back exits without the confirm dialog that the exit button shows.
        if (inHomePageMode) {
            exitBrowser();
        } else if (webView.canGoBack()) {
            goBack();
        } else {
            // With no history, back returns to the home page by loading about:blank.
            webView.loadUrl("about:blank");
        }
    }

    /**
     * exiting makes this a one-time action, so repeated back presses or exit taps start a single
     * animation.
     */
    private void exitBrowser() {
        if (exiting) {
            return;
        }

        exiting = true;

        playExitAnimation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            LOG.debug("Image hit:" + result.getExtra());
            if (result.getExtra() != null && isValidUrl(result.getExtra())) {
                SaveImageDialogFragment fragment = SaveImageDialogFragment.newInstance(result.getExtra(), webView.getUrl(), "image/*");
                fragment.showSafely(this, "SaveDialogFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause are forwarded so that the WebView pauses and resumes its
        // processing along with the activity.
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both bars switch their landscape layout each time the orientation changes.
        locationBar.setInLandscapeMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        bottomBar.setInLandscapeMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty pick answers the WebView with null; any other result is sent as a
        // one-item array.
        if (requestCode == REQUEST_CODE_CHOOSE_FILE) {// onShowFileChooser result
            if (filePathCallback != null) {
                Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
                filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
                // Cleared after answering, because the WebView accepts one value per chooser
                // request.
                filePathCallback = null;
            }

        } else if (requestCode == 4 || requestCode == REQUEST_CODE_MAX) {
            // An OK result with a non-empty "url" loads it; any other outcome shows the home page.
            if (resultCode == RESULT_OK) {
                String url = data.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    currentUrl = url.trim();
                    loadCurrentUrl();
                    return;
                }
                showHomePage();
                return;
            }
            showHomePage();
        } else {
            // Other request codes go to the base class, for example results owned by fragments or
            // helpers.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // One menu item creates the browser shortcut; every click is reported as handled.
        if (item.getItemId() == R.id.a3) {
            BrowserThemeUtils.createBrowserShortcut(this);
        }
        return true;
    }

    /**
     * Exit sequence: clear history, snapshot the window, slide the cloud for 200 ms, run the
     * inhale view on the snapshot, play the logo, and then show the interstitial or finish.
     */
    private void playExitAnimation() {
        clearHistory();

        // Take a bitmap
        View decorView = getWindow().getDecorView();
        // A snapshot of the whole window is taken before any exit views change, so the inhale view
        // animates what the user was seeing.
        View rootView = decorView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        // The drawing cache is copied because disabling the cache right after releases it.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        final TextView logoTitle = findViewById(R.id.v_);
        final TextView logoSubTitle = findViewById(R.id.uo);

        final ImageView animCloud = findViewById(R.id.jn);
        final LottieAnimationView logoAnimView = findViewById(R.id.lb);
        // The logo animation finishing is the last visual step; 500 ms later comes the ad or
        // finish.
        logoAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the preloaded interstitial is ready it is shown, and a failed show
                        // finishes at once.
                        if (MvpAdManager.isInterstitialAdLoaded(WebBrowserActivity.this, "SafeBrowserMainInterstitial")) {
                            LOG.debug("Show browser exit interstitial ads");

                            if (!MvpAdManager.showInterstitialAd(WebBrowserActivity.this, "SafeBrowserMainInterstitial")) {
                                finish();
                            }
                        } else {
                            LOG.error("Ad not loaded, just finish");
                            finish();
                        }

                        finish();
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The inhale view hands over to the logo when it completes, and the titles appear
        // DELAY_START_CLOUD_LOGO_ANIMATION ms after the logo starts.
        exitInhaleAnimView.setExitInhaleAnimListener(new ExitInhaleAnimView.Listener() {
            @Override
            public void onInhaleFinished() {
                logoAnimView.playAnimation();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logoSubTitle.setVisibility(View.VISIBLE);
                        logoTitle.setVisibility(View.VISIBLE);
                    }
                }, DELAY_START_CLOUD_LOGO_ANIMATION);
            }
        });

        // The snapshot is set before the cloud animation runs, so it is in place when the inhale
        // view starts.
        exitInhaleAnimView.setBitmap(bitmap);

        animCloud.setVisibility(View.VISIBLE);
        // Moves the cloud from its full height down to half its height over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animCloud, View.TRANSLATION_Y,
                new float[]{animCloud.getHeight(), animCloud.getHeight() / 2.0F});
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // A view animation from resources plays on the cloud while the translation runs.
                Animation cloudAnim = AnimationUtils.loadAnimation(WebBrowserActivity.this,
                        R.anim.a6);
                animCloud.startAnimation(cloudAnim);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animCloud.clearAnimation();

                // The status bar color is set through Window only on API 21 and up, where that
                // method exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.an));
                }

                // The ad layout and inhale view become visible only after the cloud has moved, and
                // then the inhale starts.
                adLayout.setVisibility(View.VISIBLE);
                exitInhaleAnimView.setVisibility(View.VISIBLE);
                exitInhaleAnimView.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Starting this animator begins the whole chain; every later step hangs off its listeners.
        animator.start();
    }

    private void clearHistory() {
        // The WebView back-forward list is cleared at once; everything else is cleared by the
        // service with clear_all set.
        webView.clearHistory();
        // Clear cache by intent service
        Intent service = new Intent(this, ClearWebBrowserHistoriesService.class);
        service.putExtra("clear_all", true);
        ClearWebBrowserHistoriesService.start(this, service);
    }

    private void saveFile(final String url, final String mimeType) {
        // With the permission, the download starts right away with a toast. Without it, the
        // download starts only if the request is granted, and a denial does nothing.
        if (permissionHelper.hasPermissions(STORAGE_PERMISSIONS)) {
            Toast.makeText(getApplicationContext(), R.string.ko, Toast.LENGTH_SHORT).show();
            presenterDelegate.getPresenter().downloadFile(url, mimeType);
            return;
        }
        permissionHelper.requestPermissions(STORAGE_PERMISSIONS, new RuntimePermissionHelper.PermissionResultCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    Toast.makeText(getApplicationContext(), R.string.ko, Toast.LENGTH_SHORT).show();
                    presenterDelegate.getPresenter().downloadFile(url, mimeType);
                }
            }
        });
    }

    /**
     * A bookmark tap loads its URL and stamps the navigation time, so redirects can be matched
     * back to the bookmark.
     */
    private BookmarkAdapter.Listener bookmarkItemListener = new BookmarkAdapter.Listener() {
        @Override
        public void onBookmarkClicked(BookmarkItem entry) {
            currentUrl = entry.url;
            loadCurrentUrl();
            lastNavigateTime = System.currentTimeMillis();
        }
    };

    private BrowserLocationBar.Listener locationBarListener = new BrowserLocationBar.Listener() {
        @Override
        public void onIconClicked(int iconId) {
            // Icon ids: 0 loads the blank home page, 1 reloads, and 2 stops loading; other ids are
            // ignored.
            switch (iconId) {
                case 0:
                    loadBlankPage();
                    AnalyticsTracker.getInstance().sendEvent("click_browser_home", null);
                    break;

                case 1:
                    // The toolbar is refreshed after a reload, since the back/forward and bookmark
                    // state may have changed.
                    webView.reload();
                    refreshToolbar();
                    break;

                case 2:
                    webView.stopLoading();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onUrlClicked() {
            // Same guard as the search bar: the edit screen cannot open while exiting.
            if (!exiting) {
                WebBrowserEditUrlActivity.start(WebBrowserActivity.this, currentUrl);
            }
        }
    };

    private BrowserBottomBar.Listener bottomBarListener = new BrowserBottomBar.Listener() {
        @Override
        public void onButtonClicked(int buttonId) {
            // Button ids: 1 back, 2 forward, 3 dark mode, 4 exit, 5 bookmark toggle.
            switch (buttonId) {
                case 1:
                    goBack();
                    break;

                case 2:
                    // Forward from the home page brings the WebView back first, as goBack does.
                    if (inHomePageMode) {
                        hideHomePage();
                    }
                    webView.goForward();
                    break;

                case 5:
                    BookmarkItem bookmarkItem;
                    // Once the WebView is released or the activity destroyed, the tap counts as
                    // "not bookmarked".
                    if (webView == null || isDestroyed()) {
                        bookmarkItem = null;
                    } else {
                        bookmarkItem = findBookmark(webView.getUrl());
                    }
                    // A page already bookmarked, directly or through its redirect source, asks to
                    // delete that bookmark; otherwise the page is added.
                    if (bookmarkItem != null) {
                        DeleteBookmarkDialogFragment dialogFragment = DeleteBookmarkDialogFragment.newInstance(bookmarkItem.id);
                        dialogFragment.showSafely(WebBrowserActivity.this, "DeleteCurrentBookmarkConfirmDialogFragment");
                    } else {
                        presenterDelegate.getPresenter().addBookmark(webView.getTitle(), webView.getUrl(),
                                webView.getFavicon());
                        // The button is refreshed right after the presenter call, so its state
                        // reflects whatever the add has stored by then.
                        refreshBookmarkButton();
                    }
                    break;

                case 4:
                    // Outside the home page, exit goes through a confirm dialog; on the home page
                    // it exits at once.
                    if (!inHomePageMode) {
                        ExitConfirmDialogFragment.newInstance().showSafely(WebBrowserActivity.this, "ExitWebBrowserConfirmDialogFragment");
                    } else {
                        exitBrowser();
                    }
                    break;

                case 3:
                    // Turning dark mode off reloads the page to drop the injected style; turning
                    // it on injects the style into the current page.
                    if (BrowserUtils.isDarkModeEnabled(WebBrowserActivity.this)) {
                        // Current is night mode, to disable
                        BrowserUtils.setDarkModeEnabled(WebBrowserActivity.this, false);

                        // Refresh current webpage
                        webView.reload();

                        // A toast confirms dark mode is off; a different message below confirms it
                        // is on.
                        Toast.makeText(WebBrowserActivity.this, R.string.a0y, Toast.LENGTH_SHORT).show();

                        // Analytic
                        AnalyticsTracker.getInstance().sendEvent("disable_browser_dark_mode", null);

                    } else {
                        // Current is day mode, to enable
                        BrowserUtils.setDarkModeEnabled(WebBrowserActivity.this, true);

                        // Force enable CSS
                        webView.post(new Runnable() {
                            // Posted to the WebView so the script runs on its thread after the
                            // preference change above.
                            @Override
                            public void run() {
                                String javascript = "javascript:(function() {"
                                        + "var parent = document.getElementsByTagName('head').item(0);"
                                        + "var style = document.createElement('style');"
                                        + "style.type = 'text/css';"
                                        + "style.innerHTML = window.atob('" + loadDarkModeCssBase64() + "');"
                                        + "parent.appendChild(style)"
                                        + "})();";
                                webView.loadUrl(javascript);
                            }
                        });

                        Toast.makeText(WebBrowserActivity.this, R.string.a0z, Toast.LENGTH_SHORT).show();

                        // Analytic
                        AnalyticsTracker.getInstance().sendEvent("enable_browser_dark_mode", null);
                    }

                    // After the toggle, the status bar, home page, toolbar, bookmark cells and
                    // both bars are restyled for the new mode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(BrowserThemeUtils.getBackgroundColor(WebBrowserActivity.this));
                    }
                    applyTheme();

                    refreshToolbar();
                    bookmarkAdapter.notifyDataSetChanged();
                    bottomBar.updateTheme();

                    bottomBar.updateIconColors();

                    locationBar.refreshTheme();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onBookmarkLongClicked() {
            // A long press on the bookmark button opens the bookmark list screen and dismisses the
            // tip, since it has served its purpose.
            Intent intent = new Intent(WebBrowserActivity.this, WebBrowserBookmarkActivity.class);
            startActivity(intent);

            if (userGuideView != null) {
                userGuideView.dismiss(WebBrowserActivity.this);
                userGuideView = null;
            }

            // Analytic
            AnalyticsTracker.getInstance().sendEvent("long_click_browser_bookmark", null);
        }
    };

    @Override
    public Context getContext() {
        // Returns the activity as the context for the view contract.
        return this;
    }

    /**
     * Start URL of a redirect chain and the ms time when the entry was written; the 1000 ms checks
     * in onPageStarted compare against that time.
     */
    static final class RedirectInfo {
        String url;
        long time;

        RedirectInfo(String url, long time) {
            this.url = url;
            this.time = time;
        }

        /**
         * Returns only the URL, so the redirect map's debug log shows URLs.
         */
        @Override
        public final String toString() {
            return url;
        }
    }

    /**
     * Web chrome client that reaches the activity through getHostActivity and does nothing once
     * that returns null. It also owns the full-screen video state.
     */
    static final class BrowserChromeClient extends ThWebView.ChromeClient {
        /**
         * Container added to the window decor while video is full screen; it is null otherwise.
         */
        private FrameLayout customViewContainer;
        private WebChromeClient.CustomViewCallback customViewCallback;
        /**
         * Non-null exactly while a full-screen view is shown, which is what isCustomViewShowing
         * reports.
         */
        private View customView;
        /**
         * Requested orientation saved before forcing landscape, and restored on hide.
         */
        private int originalOrientation;

        /**
         * While true, the polling runnable keeps rescheduling itself; onProgressChanged clears it
         * once progress is non-zero.
         */
        boolean progressPolling = false;


        BrowserChromeClient(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            LOG.debug("==> onReceivedIcon");
            WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            if (activity == null) {
                return;
            }

            // A non-null icon updates the location bar and is passed to the presenter, both for a
            // matching bookmark and for storage.
            if (icon != null) {
                activity.locationBar.setFavicon(icon);
                activity.presenterDelegate.getPresenter().updateBookmarkFavicon(view.getUrl(), icon);
                activity.presenterDelegate.getPresenter().saveFavicon(view.getUrl(), icon);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LOG.debug("==> onReceivedTitle, title: " + title);
            WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            if (activity == null) {
                return;
            }

            // A new title also refreshes the back/forward buttons, since it shows that navigation
            // has happened.
            if (title != null) {
                activity.locationBar.setTitle(title);
                activity.updateBackForwardButtons();
            }
        }

        /**
         * Every 500 ms, progress at 90 or below moves up by 1, so the bar can creep from 0 to 91
         * while a load sends no updates; for example, 5 s of silence moves it from 0 to 10.
         */
        private void startProgressPolling() {
            progressPolling = true;
            // A new Handler is created per tick on the calling thread, and the runnable ends if
            // the activity has gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
                    if (activity == null) {
                        return;
                    }

                    /*
                     * Try to prevent the progress stop at zero.
                     * Wish the progress bar can reach to a relative value.
                     */
                    final int progress = activity.locationBar.getProgress();
                    if (progress <= 90) {
                        activity.locationBar.setProgress(progress + 1);
                    }
                    if (progressPolling) {
                        startProgressPolling();
                    }
                }
            }, 500);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress only moves forward: a non-zero value below the current one is ignored,
            // while 0 is accepted as the start of a new load.
            WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            if (activity == null) {
                return;
            }

            if (newProgress > 0) {
                // Example: after 40, a report of 30 is dropped; a later 0 resets the bar and
                // starts polling.
                if (newProgress < activity.locationBar.getProgress()) {
                    // Ignore progress going backwards
                    return;
                }
            }

            activity.locationBar.setProgress(newProgress);

            // Polling starts only when the bar is at 0; any non-zero value stops it at the next
            // tick.
            if (activity.locationBar.getProgress() == 0) {
                startProgressPolling();
            } else {
                progressPolling = false;
            }

            final BrowserLocationBar bar = activity.locationBar;
            // Below 100 the bar is visible, unless on the home page; at 100 it fades out, is
            // hidden when the fade ends, and is reset to 0.
            if (newProgress < 100) {
                if (!bar.inHomePageMode) {
                    bar.progressBar.setVisibility(View.VISIBLE);
                }
            } else if (!bar.inHomePageMode) {
                Animation animation = AnimationUtils.loadAnimation(bar.getContext(), R.anim.p);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bar.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bar.progressBar.startAnimation(animation);
                bar.progressBar.setProgress(0);
            }
        }

        /**
         * Backed by customView, so it is true from showCustomView until onHideCustomView clears
         * it.
         */
        private boolean isCustomViewShowing() {
            return customView != null;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            if (activity == null) {
                return;
            }

            LOG.debug("onHideCustomView");

            // Returns if no full-screen view is shown, so a second hide or a close after exit does
            // nothing more.
            if (customView == null) {
                return;
            }

            // The container is removed and the fields cleared before the WebView is told, so a
            // re-entrant show starts from a clean state.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(customViewContainer);
            customViewContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            // The orientation saved in showCustomView is restored, and the full-screen and
            // keep-screen-on flags set there are cleared below.
            activity.setRequestedOrientation(originalOrientation);

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // System UI flags are reset to 0 and then, on API 16 and up, set to LAYOUT_STABLE
            // only.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        /**
         * Both onShowCustomView overloads share one path; the orientation the page requested is
         * only logged, since showCustomView forces landscape.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            LOG.debug("onShowCustomView, orientation:" + requestedOrientation);
            showCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            LOG.debug("onShowCustomView");
            showCustomView(view, callback);
        }

        @SuppressLint("ClickableViewAccessibility")
        private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            final WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            if (activity == null) {
                return;
            }

            // A second show while one is active is refused by telling the caller its view is
            // hidden at once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // Saved before any change, so onHideCustomView can restore it.
            originalOrientation = activity.getRequestedOrientation();

            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            // The container consumes touches, so they never reach the page underneath.
            customViewContainer = new TouchInterceptFrameLayout(activity);

            LayoutInflater inflater = LayoutInflater.from(activity);
            // The inflated layout has a wrapper for the video view and a close button that calls
            // onHideCustomView.
            final FrameLayout videoLayout = (FrameLayout) inflater.inflate(R.layout.ce, null);
            LinearLayout wrapper = videoLayout.findViewById(R.id.kl);
            wrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageButton closeButton = videoLayout.findViewById(R.id.g2);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHideCustomView();
                }
            });

            customViewContainer.addView(videoLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // On API 19 and up, a transparent mask on top toggles the navigation bar on touch; it
            // returns false, so the touch is not consumed by the mask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LinearLayout maskLayout = new LinearLayout(activity);
                maskLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // Toggle the navigation bar on touch; once shown, hide it again after a while
                        if (isNavigationBarShowing()) {
                            hideNavigationBar();
                        } else {
                            showNavigationBar();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Automatic hide NavigationBar after 3 seconds
                                    if (!activity.paused && isCustomViewShowing() && isNavigationBarShowing()) {
                                        // The auto-hide 3 s after showing runs only if the
                                        // activity is not paused, video is still full screen, and
                                        // the bar is still showing.
                                        hideNavigationBar();
                                    }
                                }
                            }, 3000L);
                        }
                        return false;
                    }
                });
                customViewContainer.addView(maskLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The overlay title is the page title at the moment full screen starts.
            TextView title = videoLayout.findViewById(R.id.xq);
            title.setText(activity.webView.getTitle());

            decor.addView(customViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // customView holds the wrapping layout, not the WebView's view, so isCustomViewShowing
            // covers the whole overlay.
            customView = videoLayout;
            customViewCallback = callback;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Keep screen always on, avoid screen off during video playing
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Keeps the screen on and the window full screen while video plays; both flags are
            // cleared on hide.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // On API 16 and up, immersive sticky flags hide both system bars; older versions can
            // only hide the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Remove navigation bar
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        /**
         * The navigation bar counts as showing when the HIDE_NAVIGATION bit is clear; a missing
         * activity counts as not showing.
         */
        private boolean isNavigationBarShowing() {
            WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            return activity != null && (activity.getWindow().getDecorView()
                    .getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        }

        private void hideNavigationBar() {
            WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            if (activity != null) {
                LOG.debug("Hide navigation bar");
                // Adds the hide-navigation and fullscreen bits to the current flags and keeps all
                // others.
                int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }

        private void showNavigationBar() {
            WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            if (activity != null) {
                LOG.debug("Show navigation bar");
                // Clears only those two bits and keeps the rest, such as immersive sticky.
                int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility()
                        & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }

        /**
         * The callback is stored on the activity and answered in onActivityResult. Returning true
         * tells the WebView a chooser is open, and false, with no activity, lets it cancel.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            WebBrowserActivity activity = (WebBrowserActivity) getHostActivity();
            if (activity == null) {
                return false;
            }
            activity.filePathCallback = filePathCallback;
            FileChooserUtils.openFileChooser(activity);
            return true;
        }

    }

    /**
     * Full-screen video container that swallows every touch that reaches it and paints the
     * background color from resources.
     */
    static final class TouchInterceptFrameLayout extends FrameLayout {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true consumes any touch that reaches the container, so nothing passes
            // through to the page below.
            return true;
        }

        TouchInterceptFrameLayout(Context context) {
            super(context);

            setBackgroundColor(ContextCompat.getColor(context, R.color.as));
        }
    }

    /**
     * Exit confirmation shown outside the home page; confirming calls exitBrowser on the host
     * activity if it is still attached.
     */
    public static final class ExitConfirmDialogFragment extends BaseDialogFragment {

        public static ExitConfirmDialogFragment newInstance() {
            return new ExitConfirmDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder dialogBuilder = new BaseDialogFragment.Builder(getActivity())
                    .setTitle(R.string.fe);
            dialogBuilder.messageResId = R.string.la;
            return dialogBuilder
                    .setPositiveButton(R.string.l9, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebBrowserActivity activity = (WebBrowserActivity) getActivity();
                            if (activity != null) {
                                activity.exitBrowser();
                            }
                        }
                    })
                    .setNegativeButton(R.string.co, null)
                    .create();
        }
    }

    /**
     * The bookmark id travels in the fragment arguments, so it survives recreation of the
     * fragment.
     */
    public static final class DeleteBookmarkDialogFragment extends BaseDialogFragment {

        public static DeleteBookmarkDialogFragment newInstance(long bookmarkId) {
            DeleteBookmarkDialogFragment fragment = new DeleteBookmarkDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("bookmark_id", bookmarkId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            assert getArguments() != null;
            // Confirming passes the id to the presenter; the host activity is fetched at click
            // time, since the dialog may outlive an earlier instance.
            final long bookmarkId = getArguments().getLong("bookmark_id");

            BaseDialogFragment.Builder dialogBuilder = new BaseDialogFragment.Builder(getActivity());
            dialogBuilder.messageResId = R.string.fz;
            return dialogBuilder.setPositiveButton(R.string.fx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    WebBrowserActivity activity = (WebBrowserActivity) getActivity();
                    if (activity != null) {
                        activity.presenterDelegate.getPresenter().deleteBookmark(bookmarkId);
                    }
                }
            }).setNegativeButton(R.string.co, null).create();
        }
    }

    /**
     * Shared by the download listener and the image context menu; confirming calls saveFile with
     * the URL and MIME type from the arguments.
     */
    public static final class SaveImageDialogFragment extends BaseDialogFragment {

        public static SaveImageDialogFragment newInstance(String url, String referrerUrl, String mimeType) {
            SaveImageDialogFragment fragment = new SaveImageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("REFERRER_URL", referrerUrl);
            bundle.putString("MIME_TYPE", mimeType);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            assert getArguments() != null;
            // URL and MIME type are read from the arguments when the dialog is built, and the
            // button captures them.
            final String url = getArguments().getString("URL");
            final String mimeType = getArguments().getString("MIME_TYPE");

            BaseDialogFragment.Builder dialogBuilder = new BaseDialogFragment.Builder(getActivity())
                    .setTitle(R.string.tw);
            dialogBuilder.messageResId = R.string.wn;
            return dialogBuilder.setPositiveButton(R.string.tw, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    WebBrowserActivity activity = (WebBrowserActivity) getActivity();
                    if (activity == null) {
                        return;
                    }
                    // saveFile handles the permission check, so this button only forwards the
                    // values.
                    activity.saveFile(url, mimeType);
                }
            }).setNegativeButton(R.string.co, null).create();
        }
    }

    /**
     * One-time suggestion to add a home-screen shortcut for the browser.
     */
    public static final class SuggestCreateBrowserDialogFragment extends BaseDialogFragment<WebBrowserActivity> {
        public static SuggestCreateBrowserDialogFragment newInstance() {
            SuggestCreateBrowserDialogFragment fragment = new SuggestCreateBrowserDialogFragment();
            // Not cancelable, so only its buttons close it.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder dialogBuilder = new BaseDialogFragment.Builder(getContext())
                    .setTitle(R.string.gg);
            dialogBuilder.messageResId = R.string.gf;
            return dialogBuilder
                    .setPositiveButton(R.string.fl, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Creates the shortcut using the host activity as context; the dialog
                            // then closes as usual for a button click.
                            BrowserThemeUtils.createBrowserShortcut(getActivity());
                        }
                    })
                    .setNegativeButton(R.string.co, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismissSafely(getActivity());
                        }
                    })
                    .create();
        }
    }
}
