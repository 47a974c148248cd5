package com.alsato.boost.securebrowser.business;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.securebrowser.model.BookmarkItem;

import java.util.List;

/**
 * Reads the bookmarks off the main thread and hands them to the listener.
 */
public final class LoadBookmarksTask extends AsyncTask<Void, Void, List<BookmarkItem>> {
    private final Context context;
    private final LoadBookmarksListener listener;

    public LoadBookmarksTask(Context context, LoadBookmarksListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected List<BookmarkItem> doInBackground(Void... params) {
        return BookmarkManager.getInstance(context).getBookmarks();
    }

    @Override
    protected void onPostExecute(List<BookmarkItem> bookmarks) {
        listener.onBookmarksLoaded(bookmarks);
    }

    public interface LoadBookmarksListener {
        void onBookmarksLoaded(List<BookmarkItem> bookmarks);
    }
}
