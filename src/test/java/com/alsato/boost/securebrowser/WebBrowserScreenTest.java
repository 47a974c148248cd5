/*
 * Drives the secure browser's screens under Robolectric, where the WebView loads nothing. The
 * tests call the activity's WebViewClient and WebChromeClient themselves, hand activity results
 * back by hand, and read what was loaded from the WebView shadow. They cover the home grid, URL
 * entry and search, and bookmarking across a redirect. They also cover the bookmark list behind
 * the app lock, dark mode, back navigation, file choosing, downloads, the home-screen shortcut and
 * the exit wipe. Before any screen is built, each test resets the app lock state and the
 * BookmarkManager singleton, and marks the bookmark and shortcut tips as already shown.
 */
package com.alsato.boost.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockSetupTest;
import com.alsato.boost.applock.AppLockTestEnv;
import com.alsato.boost.applock.business.PackageHashHelper;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.ui.view.PatternLockViewFixed;
import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.alsato.boost.securebrowser.business.BrowserUtils;
import com.alsato.boost.securebrowser.service.ClearWebBrowserHistoriesService;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserBookmarkActivity;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserEditUrlActivity;
import com.alsato.boost.securebrowser.ui.adapter.BookmarkAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The browser screens, driven as the WebView would drive them with pages on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserScreenTest {
    private Application context;
    private BookmarkManager manager;

    @Before
    public void setUp() {
        // The app lock's singletons, made by the app's start, outlive earlier tests' apps.
        AppLockTestEnv.setUp();
        context = RuntimeEnvironment.getApplication();
        // Gives this test a fresh manager bound to its own application rather than an earlier
        // test's.
        ReflectionHelpers.setStaticField(BookmarkManager.class, "instance", null);
        manager = BookmarkManager.getInstance(context);
        BrowserUtils.setBookmarkTipShown(context);
        BrowserUtils.setSuggestCreateShortcutShown(context);
    }

    private WebBrowserActivity open(Intent intent) {
        // setup() runs the activity through create, start, postCreate, resume and visible, so the
        // screen is fully on show when returned.
        ActivityController<WebBrowserActivity> controller = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Opens the started screen over the one below with the lifecycle a device gives: a translucent
     * window leaves the screen below started (paused), an opaque one stops it.
     */
    private Activity openOver(ActivityController<?> below, Intent intent) throws Exception {
        // The theme comes from the manifest entry the intent names; applying it to a new Theme
        // lets windowIsTranslucent be read as the device would read it.
        ActivityInfo info = context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(info.getThemeResource(), true);
        below.pause();
        if (!theme.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false)) {
            below.stop();
        }
        // The class is loaded from the manifest's activity name, so the screen built is whichever
        // one the intent targets.
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        // Every WebView check reads loads and history through this view's shadow.
        return activity.findViewById(R.id.a0g);
    }

    private static WebViewClient client(Activity activity) {
        // The WebViewClient the activity installed; calling its page callbacks directly plays the
        // part of real page loads.
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingShowsTheHomeGridOfBookmarks() throws Exception {
        manager.addBookmark("Local", "http://127.0.0.1/local", null);
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class));
        WebView webView = webView(activity);
        // With no url extra, the browser starts on about:blank.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // Finishing about:blank is what the test expects to bring up the home grid, which fills
        // off the main thread with the one stored bookmark while the WebView is hidden.
        client(activity).onPageFinished(webView, "about:blank");
        final RecyclerView grid = activity.findViewById(R.id.oy);
        BrowserCoreTest.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.z_).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void enteredUrlLoadsAndGoesToHistoryAndABareWordIsSearched() {
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class));
        WebView webView = webView(activity);

        // The URL screen: Clear and Go stand apart from its header, and Go hands the typed URL back.
        activity.findViewById(R.id.oj).performClick();
        // The URL screen is built from the intent the click started.
        Activity editUrl = Robolectric.buildActivity(WebBrowserEditUrlActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View header = editUrl.findViewById(R.id.nv);
        // The header is drawn into a bitmap and each button's rectangle is cut out of it; a region
        // of a single colour would mean the button cannot be told apart from the header.
        Bitmap shot = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(shot));
        for (int id : new int[]{R.id.g5, R.id.g9}) {
            View button = editUrl.findViewById(id);
            int[] pixels = new int[button.getWidth() * button.getHeight()];
            shot.getPixels(pixels, 0, button.getWidth(), button.getLeft(), button.getTop(), button.getWidth(), button.getHeight());
            assertNotEquals(1L, Arrays.stream(pixels).distinct().count());
        }
        ((EditText) editUrl.findViewById(R.id.e9)).setText("127.0.0.1:8080/page");
        editUrl.findViewById(R.id.g9).performClick();
        // Robolectric does not carry results between separately built screens, so the URL screen's
        // result is handed to the browser with request code 5.
        activity.onActivityResult(5, shadowOf(editUrl).getResultCode(), shadowOf(editUrl).getResultIntent());
        assertEquals("http://127.0.0.1:8080/page", shadowOf(webView).getLastLoadedUrl());
        client(activity).onPageFinished(webView, "http://127.0.0.1:8080/page");
        // Only a finished page is expected to enter history, and one entry matches the exact
        // address.
        assertEquals(1, manager.querySuggestions("127.0.0.1:8080/page").entries.size());

        // Text with spaces is not taken as an address but searched, with the spaces encoded as
        // plus signs.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("url", "cats and dogs"));
        assertEquals("http://www.google.com/search?q=cats+and+dogs", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bookmarkButtonAddsThePageAndARedirectedPageCountsAsItsOrigin() {
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/start"));
        WebView webView = webView(activity);
        WebViewClient client = client(activity);

        // A plain page: the button adds it
        client.onPageStarted(webView, "http://127.0.0.1/start", null);
        activity.findViewById(R.id.g4).performClick();
        assertNotNull(manager.findBookmarkByUrl("http://127.0.0.1/start"));

        // The bookmarked page redirects; on the landing page the button offers to delete the origin
        activity.onNewIntent(new Intent().putExtra("url", "http://127.0.0.1/start"));
        client.onPageStarted(webView, "http://127.0.0.1/landed", null);
        // loadUrl makes the WebView report the landed address as its own.
        webView.loadUrl("http://127.0.0.1/landed");
        activity.findViewById(R.id.g4).performClick();
        idle();
        // The confirm dialog is found by its fragment tag; its positive button removes the origin
        // bookmark, and the landed page is not bookmarked.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DeleteCurrentBookmarkConfirmDialogFragment");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(manager.findBookmarkByUrl("http://127.0.0.1/start"));
        assertNull(manager.findBookmarkByUrl("http://127.0.0.1/landed"));
    }

    @Test
    public void bookmarkListAsksForTheLockThenListsOpensEditsAndDeletes() throws Exception {
        // With the app lock on and a pattern hash stored, the bookmark screen keeps its list
        // hidden behind R.id.kt until the lock is passed.
        AppLockConfig.setAppLockEnabled(context, true);
        PackageHashHelper.savePatternHash(context, "0125");
        manager.addBookmark("Local", "http://127.0.0.1/local", null);

        ActivityController<WebBrowserBookmarkActivity> controller = Robolectric.buildActivity(WebBrowserBookmarkActivity.class).setup();
        WebBrowserBookmarkActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.op);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kt).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // The lock was started from the application context, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent lockIntent = shadowOf(context).getNextStartedActivity();
        // Started as a new task from the app, the lock joins the task of its affinity: the browser's.
        assertEquals(context.getPackageManager().getActivityInfo(new ComponentName(context, WebBrowserActivity.class), 0).taskAffinity,
                context.getPackageManager().getActivityInfo(lockIntent.getComponent(), 0).taskAffinity);
        // The bookmark screen is paused, and also stopped unless the lock's theme is translucent,
        // before the lock is built.
        Activity lock = openOver(controller, lockIntent);
        PatternLockViewFixed patternView = lock.findViewById(R.id.mq);
        // The first drawing leaves the list hidden; one second of looper time passes before the
        // second drawing, after which the lock finishes itself.
        AppLockSetupTest.draw(patternView, 3, 4, 5, 8);
        assertEquals(View.GONE, list.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppLockSetupTest.draw(patternView, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        // Resuming the bookmark screen as the finished lock would shows the list, which then fills
        // off the main thread.
        controller.resume();
        assertEquals(View.GONE, activity.findViewById(R.id.kt).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        BrowserCoreTest.waitFor(() -> list.getAdapter().getItemCount() == 1);

        long id = manager.findBookmarkByUrl("http://127.0.0.1/local").id;
        // Changes go through the screen's own presenter so the adapter's list is refreshed.
        activity.presenterDelegate.getPresenter().updateBookmark(id, "Renamed", "http://127.0.0.1/renamed");
        BrowserCoreTest.waitFor(() -> "Renamed".equals(((BookmarkAdapter) list.getAdapter()).bookmarkList.get(0).title));
        // The list is given an explicit 480 by 800 size and layout so that its first row exists as
        // a child view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Clicking a row opens the browser with the bookmark's current address in the url extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/renamed", opened.getStringExtra("url"));

        activity.presenterDelegate.getPresenter().deleteBookmark(id);
        BrowserCoreTest.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void darkModeInjectsItsCssAndTogglesBack() throws Exception {
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/page"));
        WebView webView = webView(activity);

        // Turning dark mode on stores the setting and loads a javascript: URL that carries the raw
        // CSS resource in Base64.
        activity.findViewById(R.id.browser_bottom_dark_mode).performClick();
        idle();
        assertTrue(BrowserUtils.isDarkModeEnabled(context));
        InputStream in = context.getResources().openRawResource(R.raw.h);
        // available() is taken as the whole resource length, and the read count must match it so
        // the comparison uses the full file.
        byte[] css = new byte[in.available()];
        assertEquals(css.length, in.read(css));
        in.close();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded.startsWith("javascript:"));
        // NO_WRAP keeps the Base64 text on one line, as it must be inside the single-quoted atob
        // argument.
        assertTrue(loaded.contains("window.atob('" + Base64.encodeToString(css, Base64.NO_WRAP) + "')"));

        activity.findViewById(R.id.browser_bottom_dark_mode).performClick();
        idle();
        assertFalse(BrowserUtils.isDarkModeEnabled(context));
        // Turning dark mode off again reloads the page exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backFromTheHomePageReachedFromAPageLeaves() {
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/page"));
        WebView webView = webView(activity);
        // The page is on the WebView's history; after the first back press the test pushes and
        // finishes about:blank, as the home page load would.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/page");
        activity.onBackPressed();
        shadowOf(webView).pushEntryToHistory("about:blank");
        client(activity).onPageFinished(webView, "about:blank");

        // Back from a home page reached from a page is expected to clear the WebView's history.
        activity.onBackPressed();
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void aCancelledFileChooserAnswersThePageWithNoFile() {
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class));
        // Starts as a non-null marker, so a null afterwards shows the callback was called.
        Object[] answer = {"none"};
        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), value -> answer[0] = value, null);
        // Request code 3 with RESULT_CANCELED and no data is the cancelled chooser's answer.
        activity.onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }

    @Test
    public void downloadIsSavedAfterTheStoragePermission() {
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/page"));
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The download listener opens a save dialog, found by its tag; confirming it enqueues one
        // DownloadManager request for the file's address.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart("http://127.0.0.1/file.pdf", "agent", null, "application/pdf", 10);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SaveImageDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        assertEquals("http://127.0.0.1/file.pdf", shadowOf(shadowOf(downloadManager).getRequest(0)).getUri().toString());
    }

    @Test
    public void shortcutMenuItemPinsTheBrowser() {
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class));
        // A RoboMenuItem with id R.id.a3 feeds the click handler directly, without showing a menu.
        activity.onMenuItemClick(new RoboMenuItem(R.id.a3));
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // The shadow ShortcutManager keeps the pinned shortcuts, so exactly one must exist and it
        // must open the browser.
        assertEquals(1, shortcutManager.getPinnedShortcuts().size());
        assertEquals(WebBrowserActivity.class.getName(),
                shortcutManager.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }
    @Test
    public void exitFromTheHomePageWipesAndCloses() throws Exception {
        WebBrowserActivity activity = open(new Intent(context, WebBrowserActivity.class));
        // Finishing about:blank puts the browser on its home page, from which exit is pressed.
        client(activity).onPageFinished(webView(activity), "about:blank");
        idle();

        activity.findViewById(R.id.browser_bottom_exit).performClick();
        // Exit schedules the wipe as a job for ClearWebBrowserHistoriesService.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(ClearWebBrowserHistoriesService.class.getName(),
                jobScheduler.getAllPendingJobs().get(0).getService().getClassName());
        // The screen may finish only after delayed or background work, so each of up to 100 rounds
        // advances looper time by 100 ms and sleeps 20 ms of real time.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }
}
