package com.alsato.boost.common.taskresult.view;

import android.view.View;

import com.alsato.boost.common.taskresult.model.AdResultItem;

/**
 * The card's own button: opens the store page of the first recommended app.
 */
final class RecommendButtonListener implements View.OnClickListener {
    final AppListView appListView;
    final AdResultItem data;

    RecommendButtonListener(AppListView appListView, AdResultItem data) {
        this.appListView = appListView;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        if (!data.apps.isEmpty()) {
            AppItemClickListener.openStorePage(appListView.getContext(), data.apps.get(0).packageName);
        }
    }
}
