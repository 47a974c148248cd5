/*
 * Each page keeps its own AppListAdapter over the list owned by the host screen, which it reaches
 * through the AppListListener the host must implement. onCreateView fills the list and applies the
 * current search text and loading state. From onCreate to onDestroy the page is registered on the
 * default EventBus. On install or uninstall events from AppSizeCache it edits the shared list in
 * place and refreshes its adapter. Every page gets each event, so the duplicate check and the
 * removal loop make the repeated edits have no further effect.
 */
package com.alsato.boost.appmanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.core.AppSizeCache;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.listener.AppListListener;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Iterator;
import java.util.List;

/**
 * The page of one app manager tab. It shows the screen's app list in the tab's order and follows
 * app installs and uninstalls.
 */
public class AppManagerEventHandler extends Fragment {
    /**
     * Bundle key that lets the tab position survive recreation of the page.
     */
    private static final String ARG_TAB_POSITION = "tab_position";

    /**
     * Applied to the adapter's filter each time the view is built.
     */
    public String searchText;
    /**
     * Set by AppTabPagerAdapter when the page is created.
     */
    public AppListAdapter adapter;
    public int tabPosition;
    private AppListListener listener;
    private View loadingView;

    public static AppManagerEventHandler newInstance(int tabPosition) {
        AppManagerEventHandler handler = new AppManagerEventHandler();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_POSITION, tabPosition);
        handler.setArguments(args);
        // Set directly as well as in the arguments; onAttach reads it back from the arguments, so
        // a page restored by the FragmentManager regains its position.
        handler.tabPosition = tabPosition;
        return handler;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement AppListListener.
        listener = (AppListListener) context;
        tabPosition = getArguments().getInt(ARG_TAB_POSITION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans the fragment's whole life, not just its view's, so the shared list
        // keeps being updated while an off-screen page has no view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appmanager_app_list, container, false);
        ThinkRecyclerView listView = view.findViewById(R.id.appmanager_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.appmanager_list_empty));
        loadingView = view.findViewById(R.id.appmanager_list_loading);
        // The list may have loaded or changed before this view existed, so the adapter is brought
        // up to date here.
        adapter.setApps(listener.getAppList());
        adapter.getFilter().filter(searchText);
        showLoading(listener.isLoading());
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void showLoading(boolean loading) {
        // loadingView is null until onCreateView runs; calls before that are dropped.
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Delivered on the main thread, so the list and adapter are only touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppSizeCache.AppUninstallEvent event) {
        List<AppInfo> apps = listener.getAppList();
        if (apps != null) {
            // Removes through the Iterator, which allows removal during the walk, and drops every
            // entry with that package.
            Iterator<AppInfo> iterator = apps.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().packageName.equals(event.packageName)) {
                    iterator.remove();
                }
            }
        }
        // Also drops the app from the shared selection, and tells the screen only when it was
        // selected.
        if (listener.getSelectionCallback().unselect(event.packageName)) {
            listener.notifySelectionChanged();
        }
        adapter.setApps(apps);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppSizeCache.AppManagerInstallEvent event) {
        List<AppInfo> apps = listener.getAppList();
        if (apps == null) {
            return;
        }
        boolean listed = false;
        for (AppInfo app : apps) {
            // A match anywhere in the list marks the app as already listed, so it is never added
            // twice.
            listed |= app.packageName.equals(event.appInfo.packageName);
        }
        if (!listed) {
            apps.add(event.appInfo);
        }
        adapter.setApps(apps);
    }
}
