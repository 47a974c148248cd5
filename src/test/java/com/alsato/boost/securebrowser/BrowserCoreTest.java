/*
 * Tests the secure browser's data side without its screens. It covers history and bookmarks stored
 * through BookmarkManager, the presenters that read and change them and report to stub views, and
 * the suggestion adapter's narrowing. It also checks the wipe service, which clears history,
 * cookies and web cache while keeping bookmarks. Each test gets a fresh BookmarkManager for its
 * own application. Presenters that work off the main thread are awaited with waitFor, which the
 * screen tests in this package reuse.
 */
package com.alsato.boost.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.alsato.boost.securebrowser.model.BookmarkItem;
import com.alsato.boost.securebrowser.model.SuggestionItem;
import com.alsato.boost.securebrowser.service.ClearWebBrowserHistoriesService;
import com.alsato.boost.securebrowser.ui.adapter.SuggestionAdapter;
import com.alsato.boost.securebrowser.ui.contract.BookmarkContract;
import com.alsato.boost.securebrowser.ui.contract.EditUrlContract;
import com.alsato.boost.securebrowser.ui.contract.WebBrowserContract;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserBookmarkPresenter;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserEditUrlPresenter;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The browser's core jobs through its presenters, database and wipe service.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserCoreTest {
    private Context context;
    private BookmarkManager manager;
    /**
     * Names of the view callbacks, in the order the browser presenter made them.
     */
    private final List<String> steps = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a manager for this test's application
        // instead of reusing one bound to an earlier test's.
        ReflectionHelpers.setStaticField(BookmarkManager.class, "instance", null);
        manager = BookmarkManager.getInstance(context);
    }

    /**
     * Idles the main looper before each check so results posted back from background work are
     * delivered; it gives up after 200 tries with 10 ms sleeps, about two seconds, by throwing an
     * AssertionError.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    private WebBrowserPresenter browserPresenter() {
        WebBrowserPresenter presenter = new WebBrowserPresenter();
        presenter.takeView(new WebBrowserContract.WebBrowserView() {
            @Override
            public void refreshBookmarkButton() {
                steps.add("refresh");
            }

            @Override
            public void showBookmarks(List<BookmarkItem> bookmarks) {
                steps.add("bookmarks " + bookmarks.size());
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
        return presenter;
    }

    @Test
    public void visitedPagesGoToHistoryOncePerUrlAndTheWipeClearsThem() throws Exception {
        WebBrowserPresenter presenter = browserPresenter();
        // Visiting /a twice must keep one entry for it, with the later title, placed before /b.
        presenter.addHistory("http://127.0.0.1/a", "Page A");
        presenter.addHistory("http://127.0.0.1/b", "Page B");
        presenter.addHistory("http://127.0.0.1/a", "Page A again");

        // An empty query matches every history entry.
        SuggestionItem all = manager.querySuggestions("");
        assertEquals(2, all.entries.size());
        assertEquals("http://127.0.0.1/a", all.entries.get(0).url);
        assertEquals("Page A again", all.entries.get(0).title);

        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=1");
        // The wipe is expected to delete files under the app's appcache directory, so one is
        // created here first.
        File cacheFile = new File(context.getDir("appcache", Context.MODE_PRIVATE), "index");
        assertTrue(cacheFile.createNewFile());
        manager.addBookmark("Kept", "http://127.0.0.1/kept", null);

        ClearWebBrowserHistoriesService service = Robolectric.buildService(ClearWebBrowserHistoriesService.class).create().get();
        // Calling onHandleWork directly runs the wipe on this thread with the clear_all extra set,
        // so its results can be checked right after.
        service.onHandleWork(new Intent().putExtra("clear_all", true));

        assertTrue(manager.querySuggestions("127.0.0.1/a").entries.isEmpty());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        assertFalse(cacheFile.exists());
        assertNotNull("bookmarks survive the wipe", manager.findBookmarkByUrl("http://127.0.0.1/kept"));
    }

    @Test
    public void urlScreenSuggestsFromHistoryAndBookmarksAndNarrowsAsTheUserTypes() throws Exception {
        // "new" matches the news page by its URL and Newsletter by its title, while Weather
        // matches neither.
        manager.addHistory("http://127.0.0.1/news", "Daily news");
        manager.addHistory("http://127.0.0.1/weather", "Weather");
        manager.addBookmark("Newsletter", "http://127.0.0.1/letters", null);

        final List<SuggestionItem> shown = new ArrayList<>();
        final List<String> filters = new ArrayList<>();
        WebBrowserEditUrlPresenter presenter = new WebBrowserEditUrlPresenter();
        presenter.takeView(new EditUrlContract.EditUrlView() {
            @Override
            public void showSuggestions(SuggestionItem suggestionItem) {
                shown.add(suggestionItem);
            }

            @Override
            public void filterSuggestions(String filter) {
                filters.add(filter);
            }

            @Override
            public Context getContext() {
                return context;
            }
        });

        presenter.querySuggestions("new");
        waitFor(() -> !shown.isEmpty());
        List<String> urls = new ArrayList<>();
        for (SuggestionItem.Entry entry : shown.get(0).entries) {
            urls.add(entry.url);
        }
        assertEquals("history, then bookmarks; weather does not match", 2, urls.size());
        assertEquals("http://127.0.0.1/news", urls.get(0));
        assertEquals("http://127.0.0.1/letters", urls.get(1));

        // Typing more onto the same query is filtered on the shown list: the view gets one filter
        // call and no new suggestion list.
        presenter.querySuggestions("newsl");
        assertEquals(1, filters.size());
        assertEquals(1, shown.size());

        final List<String> clicked = new ArrayList<>();
        SuggestionAdapter adapter = new SuggestionAdapter(context, clicked::add);
        adapter.setSuggestionItem(shown.get(0));
        // Of the two entries, only Newsletter contains "newsl".
        adapter.setFilter("newsl");
        assertEquals(1, adapter.getItemCount());
        // An answer for "new" that comes after the narrowing was typed stays narrowed.
        adapter.setSuggestionItem(shown.get(0));
        assertEquals(1, adapter.getItemCount());

        // A different query brings a new list, which the last narrowing no longer filters.
        presenter.querySuggestions("weather");
        waitFor(() -> shown.size() == 2);
        adapter.setSuggestionItem(shown.get(1));
        // Weather's single match shows although it does not contain "newsl"; setting locked then
        // hides every row.
        assertEquals(1, adapter.getItemCount());
        adapter.locked = true;
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void bookmarkButtonAddsAndRemovesThePage() {
        WebBrowserPresenter presenter = browserPresenter();
        presenter.addBookmark("Page", "http://127.0.0.1/page", null);
        BookmarkItem item = manager.findBookmarkByUrl("http://127.0.0.1/page");
        assertNotNull(item);
        assertEquals("Page", item.title);

        // Deletes by the id the stored bookmark got; across the add and the delete the view is
        // called back twice.
        presenter.deleteBookmark(item.id);
        assertNull(manager.findBookmarkByUrl("http://127.0.0.1/page"));
        assertEquals(2, steps.size());
    }

    @Test
    public void aDownloadOfAnInPageDataAddressIsLeftAlone() {
        // A data: address carries its content inside the URL, and the test expects no
        // DownloadManager request for it.
        browserPresenter().downloadFile("data:text/plain,hi", "text/plain");
        assertEquals(0, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void bookmarkListAddsEditsAndDeletes() throws Exception {
        final List<List<BookmarkItem>> lists = new ArrayList<>();
        WebBrowserBookmarkPresenter presenter = new WebBrowserBookmarkPresenter();
        presenter.takeView(new BookmarkContract.BookmarkView() {
            @Override
            public void setBookmarkList(List<BookmarkItem> bookmarkItemList) {
                lists.add(bookmarkItemList);
            }

            @Override
            public Context getContext() {
                return context;
            }
        });

        // Each change runs off the main thread and ends with the view getting a fresh list, so
        // waiting on the count of lists keeps the steps in order; the id comes from the first
        // list.
        presenter.addBookmark("One", "http://127.0.0.1/1");
        waitFor(() -> lists.size() == 1);
        long id = lists.get(0).get(0).id;
        presenter.updateBookmark(id, "Uno", "http://127.0.0.1/uno");
        waitFor(() -> lists.size() == 2);
        assertEquals("Uno", lists.get(1).get(0).title);
        assertEquals("http://127.0.0.1/uno", lists.get(1).get(0).url);
        presenter.deleteBookmark(id);
        waitFor(() -> lists.size() == 3);
        assertTrue(lists.get(2).isEmpty());
    }
}
