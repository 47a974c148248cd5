/*
 * Drives the bookmark-management screen: each add, update or delete goes to the BookmarkManager
 * singleton and is followed by loadBookmarks. loadBookmarks runs a LoadBookmarksTask, which calls
 * onBookmarksLoaded with the full list for the view. Every entry point reads attachedView once
 * into a local and does nothing when no view is attached.
 */
package com.alsato.boost.securebrowser.ui.presenter;

import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.alsato.boost.securebrowser.business.LoadBookmarksTask;
import com.alsato.boost.securebrowser.model.BookmarkItem;
import com.alsato.boost.securebrowser.ui.contract.BookmarkContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;

/**
 * Each change is written, then the list is read again for the view.
 */
public class WebBrowserBookmarkPresenter extends BasePresenter<BookmarkContract.BookmarkView>
        implements BookmarkContract.BookmarkPresenter, LoadBookmarksTask.LoadBookmarksListener {

    @Override
    public void loadBookmarks() {
        // Copied to a local so the null check and the getContext call see the same view.
        BookmarkContract.BookmarkView view = attachedView;
        if (view == null) {
            return;
        }
        // This presenter is the task's listener, so the result comes back through
        // onBookmarksLoaded.
        TaskExecutor.execute(new LoadBookmarksTask(view.getContext(), this));
    }

    @Override
    public void addBookmark(String title, String url) {
        BookmarkContract.BookmarkView view = attachedView;
        if (view == null) {
            return;
        }
        // Bookmarks added from this screen are stored without a favicon.
        BookmarkManager.getInstance(view.getContext()).addBookmark(title, url, null);
        loadBookmarks();
    }

    @Override
    public void updateBookmark(long id, String title, String url) {
        BookmarkContract.BookmarkView view = attachedView;
        if (view == null) {
            return;
        }
        BookmarkManager.getInstance(view.getContext()).updateBookmark(id, title, url);
        loadBookmarks();
    }

    @Override
    public void deleteBookmark(long id) {
        BookmarkContract.BookmarkView view = attachedView;
        if (view == null) {
            return;
        }
        BookmarkManager.getInstance(view.getContext()).deleteBookmark(id);
        loadBookmarks();
    }

    @Override
    public void onBookmarksLoaded(List<BookmarkItem> bookmarks) {
        BookmarkContract.BookmarkView view = attachedView;
        if (view != null) {
            view.setBookmarkList(bookmarks);
        }
    }
}
