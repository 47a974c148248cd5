/*
 * Turns text typed in the address field into suggestions. querySuggestions remembers the last text
 * it sent to BookmarkManager. Text that starts with that text is passed to the view's
 * filterSuggestions, and any other text starts a QueryTask whose result goes to showSuggestions.
 */
package com.alsato.boost.securebrowser.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.alsato.boost.securebrowser.model.SuggestionItem;
import com.alsato.boost.securebrowser.ui.contract.EditUrlContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

/**
 * Text that only extends the last query narrows the entries already shown; any other text queries
 * the history and bookmarks again.
 */
public class WebBrowserEditUrlPresenter extends BasePresenter<EditUrlContract.EditUrlView>
        implements EditUrlContract.EditUrlPresenter {
    /**
     * Null until the first query, and null again after a query with null text, so the next text
     * always runs a new query.
     */
    private String lastQuery;

    @Override
    public void querySuggestions(String text) {
        EditUrlContract.EditUrlView view = attachedView;
        if (view == null) {
            return;
        }
        // With a last query of "go", typing "goo" only filters, while "g" or "ab" runs a new
        // query.
        if (lastQuery != null && text != null && text.startsWith(lastQuery)) {
            view.filterSuggestions(text);
            return;
        }
        lastQuery = text;
        // The task keeps the application context, not the view's own context.
        TaskExecutor.execute(new QueryTask(this, view.getContext().getApplicationContext(), text));
    }

    private static final class QueryTask extends AsyncTask<Void, Void, SuggestionItem> {
        private final WebBrowserEditUrlPresenter presenter;
        private final Context context;
        private final String text;

        QueryTask(WebBrowserEditUrlPresenter presenter, Context context, String text) {
            this.presenter = presenter;
            this.context = context;
            this.text = text;
        }

        @Override
        protected SuggestionItem doInBackground(Void... params) {
            return BookmarkManager.getInstance(context).querySuggestions(text);
        }

        @Override
        protected void onPostExecute(SuggestionItem suggestionItem) {
            // The view is read when the result arrives, so a view detached in the meantime gets
            // nothing.
            EditUrlContract.EditUrlView view = presenter.attachedView;
            if (view != null) {
                view.showSuggestions(suggestionItem);
            }
        }
    }
}
