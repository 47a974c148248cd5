/*
 * Carries out the browser screen's actions against the BookmarkManager singleton and the system
 * DownloadManager, each time using the Context of the attached view. Adding or deleting a bookmark
 * is followed by refreshBookmarkButton on the view, while the favicon and history calls only
 * write. loadBookmarks runs a LoadBookmarksTask whose result comes back through onBookmarksLoaded
 * to showBookmarks. Every entry point reads attachedView once and does nothing without a view.
 */
package com.alsato.boost.securebrowser.ui.presenter;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.alsato.boost.securebrowser.business.LoadBookmarksTask;
import com.alsato.boost.securebrowser.model.BookmarkItem;
import com.alsato.boost.securebrowser.ui.contract.WebBrowserContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;

public class WebBrowserPresenter extends BasePresenter<WebBrowserContract.WebBrowserView>
        implements WebBrowserContract.Presenter, LoadBookmarksTask.LoadBookmarksListener {
    private static final Logger2 LOG = Logger2.createLogger(WebBrowserPresenter.class);

    @Override
    public void addHistory(String url, String title) {
        WebBrowserContract.WebBrowserView view = attachedView;
        if (view == null) {
            return;
        }
        BookmarkManager.getInstance(view.getContext()).addHistory(url, title);
    }

    @Override
    public void loadBookmarks() {
        WebBrowserContract.WebBrowserView view = attachedView;
        if (view == null) {
            return;
        }
        TaskExecutor.execute(new LoadBookmarksTask(view.getContext(), this));
    }

    /**
     * Hands the file to the system's DownloadManager, which saves it under the public Downloads
     * folder and shows its progress as a notification.
     */
    @Override
    public void downloadFile(String url, String mimeType) {
        WebBrowserContract.WebBrowserView view = attachedView;
        if (view == null) {
            return;
        }
        // The name comes from the url and the mime type, with no Content-Disposition header
        // passed; a url ending in /report.pdf with type application/pdf gives report.pdf.
        String fileName = URLUtil.guessFileName(url, null, mimeType);
        DownloadManager.Request request;
        try {
            // DownloadManager.Request throws IllegalArgumentException for uris whose scheme isn't
            // http or https, such as data: uris from a page, so those are logged and dropped.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            LOG.debug("Download not supported for this address scheme");
            return;
        }
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // getSystemService may return null, and then the request is dropped without a message.
        DownloadManager downloadManager = (DownloadManager) view.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            long id = downloadManager.enqueue(request);
            LOG.debug("Download " + id + " of " + url + " as " + fileName);
        }
    }

    @Override
    public void addBookmark(String title, String url, Bitmap favicon) {
        WebBrowserContract.WebBrowserView view = attachedView;
        if (view == null || url == null) {
            return;
        }
        // A missing title falls back to the url, which was checked above, so the stored title is
        // never null.
        BookmarkManager.getInstance(view.getContext()).addBookmark(title == null ? url : title, url, favicon);
        // Lets the view redraw its bookmark button after the write.
        view.refreshBookmarkButton();
    }

    @Override
    public void deleteBookmark(long id) {
        WebBrowserContract.WebBrowserView view = attachedView;
        if (view == null) {
            return;
        }
        BookmarkManager.getInstance(view.getContext()).deleteBookmark(id);
        view.refreshBookmarkButton();
    }

    @Override
    public void updateBookmarkFavicon(String url, Bitmap favicon) {
        WebBrowserContract.WebBrowserView view = attachedView;
        if (view != null) {
            // Unlike addBookmark, the favicon writes don't ask the view to refresh.
            BookmarkManager.getInstance(view.getContext()).updateBookmarkFavicon(url, favicon);
        }
    }

    @Override
    public void saveFavicon(String url, Bitmap favicon) {
        WebBrowserContract.WebBrowserView view = attachedView;
        if (view != null) {
            BookmarkManager.getInstance(view.getContext()).saveFavicon(url, favicon);
        }
    }

    @Override
    public void onBookmarksLoaded(List<BookmarkItem> bookmarks) {
        WebBrowserContract.WebBrowserView view = attachedView;
        if (view != null) {
            view.showBookmarks(bookmarks);
        }
    }
}
