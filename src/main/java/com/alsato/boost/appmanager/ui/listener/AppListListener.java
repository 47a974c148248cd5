package com.alsato.boost.appmanager.ui.listener;

import android.content.Context;

import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;

import java.util.List;

/**
 * What the tab pages read from and tell the app manager screen: its app list, loading state and
 * the one selection shared by all tabs.
 */
public interface AppListListener {
    boolean isLoading();

    boolean isSelectionMode();

    List<AppInfo> getAppList();

    AppListAdapter.SelectionCallback getSelectionCallback();

    void notifySelectionChanged();

    void enterSelectionMode();

    void exitSelectionMode();

    Context getContext();
}
