package com.alsato.boost.common.taskresult.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alsato.boost.common.taskresult.model.AdResultItem;

/**
 * A recommended app's row or its button: opens the app's store page.
 */
final class AppItemClickListener implements View.OnClickListener {
    final AppListView appListView;
    final AdResultItem.RecommendedApp app;

    AppItemClickListener(AppListView appListView, AdResultItem.RecommendedApp app) {
        this.appListView = appListView;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {
        openStorePage(appListView.getContext(), app.packageName);
    }

    /**
     * The store app's page when a store is installed, else the store's web page.
     */
    static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
