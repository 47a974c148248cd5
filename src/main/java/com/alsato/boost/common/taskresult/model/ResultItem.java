package com.alsato.boost.common.taskresult.model;

import android.view.View;

/**
 * One entry of the task result list. A card with a cardClickListener is clickable as a whole.
 */
public abstract class ResultItem {
    public OnItemClickListener cardClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
