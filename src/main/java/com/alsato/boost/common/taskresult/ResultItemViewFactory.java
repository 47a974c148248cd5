package com.alsato.boost.common.taskresult;

import android.content.Context;

/**
 * Holds the context that TaskResultView creates the item views with.
 */
public class ResultItemViewFactory {
    public Context context;

    public ResultItemViewFactory(Context context) {
        this.context = context;
    }
}
