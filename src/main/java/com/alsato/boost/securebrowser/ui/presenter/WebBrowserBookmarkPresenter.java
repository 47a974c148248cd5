package com.alsato.boost.securebrowser.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.alsato.boost.securebrowser.model.BookmarkItem;
import com.alsato.boost.securebrowser.ui.contract.BookmarkContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;

/**
 * Each change is written, then the list is read again for the view.
 */
public class WebBrowserBookmarkPresenter extends BasePresenter<BookmarkContract.BookmarkView>
        implements BookmarkContract.BookmarkPresenter {

    @Override
    public void loadBookmarks() {
        BookmarkContract.BookmarkView view = attachedView;
        if (view == null) {
            return;
        }
        TaskExecutor.execute(new LoadBookmarksTask(this, view.getContext().getApplicationContext()));
    }

    @Override
    public void addBookmark(String title, String url) {
        BookmarkContract.BookmarkView view = attachedView;
        if (view == null) {
            return;
        }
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

    private static final class LoadBookmarksTask extends AsyncTask<Void, Void, List<BookmarkItem>> {
        private final WebBrowserBookmarkPresenter presenter;
        private final Context context;

        LoadBookmarksTask(WebBrowserBookmarkPresenter presenter, Context context) {
            this.presenter = presenter;
            this.context = context;
        }

        @Override
        protected List<BookmarkItem> doInBackground(Void... params) {
            return BookmarkManager.getInstance(context).getBookmarks();
        }

        @Override
        protected void onPostExecute(List<BookmarkItem> bookmarks) {
            BookmarkContract.BookmarkView view = presenter.attachedView;
            if (view != null) {
                view.setBookmarkList(bookmarks);
            }
        }
    }
}
