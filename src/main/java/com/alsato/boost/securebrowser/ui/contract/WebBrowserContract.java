/*
 * Pairs the main browser presenter with its view. The presenter records history, downloads files,
 * adds and deletes bookmarks and stores favicons, and calls back to the view to refresh the
 * bookmark button or show a loaded bookmark list. The view also supplies the Context used for
 * storage and system services.
 */
package com.alsato.boost.securebrowser.ui.contract;

import android.content.Context;
import android.graphics.Bitmap;

import com.alsato.boost.securebrowser.model.BookmarkItem;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface WebBrowserContract {
    interface Presenter extends MvpPresenter {
        void addHistory(String url, String title);

        void loadBookmarks();

        void downloadFile(String url, String mimeType);

        void addBookmark(String title, String url, Bitmap favicon);

        void deleteBookmark(long id);

        void updateBookmarkFavicon(String url, Bitmap favicon);

        void saveFavicon(String url, Bitmap favicon);
    }

    interface WebBrowserView extends MvpView {
        void refreshBookmarkButton();

        void showBookmarks(List<BookmarkItem> bookmarks);

        Context getContext();
    }
}
