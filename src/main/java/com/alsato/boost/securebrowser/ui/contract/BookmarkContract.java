/*
 * Pairs the presenter for the bookmark-management screen, which loads bookmarks and adds, edits
 * and deletes them by id, with its view, which receives the reloaded list and supplies the Context
 * the presenter uses for storage.
 */
package com.alsato.boost.securebrowser.ui.contract;

import android.content.Context;

import com.alsato.boost.securebrowser.model.BookmarkItem;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface BookmarkContract {
    interface BookmarkPresenter extends MvpPresenter {
        void loadBookmarks();

        void addBookmark(String title, String url);

        void updateBookmark(long id, String title, String url);

        void deleteBookmark(long id);
    }

    interface BookmarkView extends MvpView {
        void setBookmarkList(List<BookmarkItem> bookmarkItemList);

        Context getContext();
    }
}
