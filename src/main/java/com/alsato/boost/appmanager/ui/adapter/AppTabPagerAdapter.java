/*
 * Builds the app manager's tab pages: each entry of TABS becomes one AppManagerEventHandler page
 * whose list adapter is built with that tab's comparator over the screen's shared app list.
 * FragmentPagerAdapter asks getItem for a bare page. instantiateItem then gives each page its
 * position, adapter and listener the first time it sees it, and keeps it in eventHandlers. The
 * screen pushes loading, list and selection changes through the notify methods, which reach every
 * page created so far, in creation order.
 */
package com.alsato.boost.appmanager.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.core.AppSizeCache;
import com.alsato.boost.appmanager.model.AppSizeInfo;
import com.alsato.boost.appmanager.ui.fragment.AppManagerEventHandler;
import com.alsato.boost.appmanager.ui.listener.AppListListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One page per tab; each tab lists the same apps in its own order.
 */
public class AppTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * A tab: its title and the order of its list.
     */
    public static final class Tab {
        /**
         * String resource id of the tab title, resolved in getPageTitle.
         */
        public final int titleResId;
        /**
         * Handed to the page's AppListAdapter in instantiateItem.
         */
        public final Comparator<AppInfo> comparator;

        Tab(int titleResId, Comparator<AppInfo> comparator) {
            this.titleResId = titleResId;
            this.comparator = comparator;
        }
    }

    /**
     * Orders by label with the default locale's collation, using the package name when an app has
     * no label, so unlabeled apps still take part in the comparison.
     */
    private static final Comparator<AppInfo> BY_NAME = new Comparator<AppInfo>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppInfo a, AppInfo b) {
            return collator.compare(a.appName == null ? a.packageName : a.appName, b.appName == null ? b.packageName : b.appName);
        }
    };

    /**
     * Largest first because the arguments are swapped, e.g. sizes 5 and 9 give Long.compare(9, 5)
     * = 1, so the 9 comes first; apps missing from the size cache count as 0 and sink to the end.
     */
    private static final Comparator<AppInfo> BY_SIZE = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo a, AppInfo b) {
            return Long.compare(sizeOf(b), sizeOf(a));
        }
    };

    /**
     * Newest first by the same swap; date is the last update time that
     * AppManagerPresenter.loadAppInfo stores.
     */
    private static final Comparator<AppInfo> BY_DATE = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo a, AppInfo b) {
            return Long.compare(b.date, a.date);
        }
    };

    /**
     * Name (A to Z), size (largest first), date (newest first).
     */
    public static final Tab[] TABS = {
            new Tab(R.string.appmanager_tab_name, BY_NAME),
            new Tab(R.string.appmanager_tab_size, BY_SIZE),
            new Tab(R.string.appmanager_tab_date, BY_DATE),
    };

    /**
     * The screen that owns the app list, loading flag, selection and Context that every page
     * reads.
     */
    private final AppListListener listener;

    /**
     * The pages created so far.
     */
    public final List<AppManagerEventHandler> eventHandlers = new ArrayList<>();

    public AppTabPagerAdapter(FragmentManager fm, AppListListener listener) {
        super(fm);
        this.listener = listener;
    }

    /**
     * Looks the size up in the process-wide AppSizeCache at each comparison, so the order reflects
     * whatever sizes have been stored so far.
     */
    private static long sizeOf(AppInfo app) {
        AppSizeInfo sizeInfo = AppSizeCache.getInstance().getSizeInfo(app.packageName);
        return sizeInfo == null ? 0 : sizeInfo.size;
    }

    /**
     * Must stay equal to the index of the size entry in TABS.
     */
    public static int getSizeTabPosition() {
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // Only creates a page carrying its position in its arguments; the list adapter is attached
        // in instantiateItem.
        return AppManagerEventHandler.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the page the FragmentManager already holds for this position, or one from
        // getItem; the set-up below runs only the first time a page is seen, so re-attaching it
        // does not replace its adapter.
        AppManagerEventHandler handler = (AppManagerEventHandler) super.instantiateItem(container, position);
        if (!eventHandlers.contains(handler)) {
            handler.tabPosition = position;
            // The page's onCreateView hands this adapter to its list, so it has to be set here.
            handler.adapter = new AppListAdapter(listener.getContext(), listener, TABS[position].comparator);
            eventHandlers.add(handler);
        }
        return handler;
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listener.getContext().getString(TABS[position].titleResId);
    }

    /**
     * Null while the page of that tab does not exist yet.
     */
    public AppManagerEventHandler getEventHandler(int position) {
        // Linear search by tabPosition, because eventHandlers is kept in creation order, not tab
        // order.
        for (AppManagerEventHandler handler : eventHandlers) {
            if (handler.tabPosition == position) {
                return handler;
            }
        }
        return null;
    }

    public void notifyLoadingChanged() {
        for (AppManagerEventHandler handler : eventHandlers) {
            // Pages whose view is not built yet ignore this; their onCreateView applies the flag
            // later.
            handler.showLoading(listener.isLoading());
        }
    }

    public void notifyAppListChanged() {
        for (AppManagerEventHandler handler : eventHandlers) {
            // Every page's adapter gets the same List instance owned by the screen.
            handler.adapter.setApps(listener.getAppList());
        }
    }

    public void notifySelectionModeChanged() {
        for (AppManagerEventHandler handler : eventHandlers) {
            // Redraws the rows of all pages so each shows the shared selection.
            handler.adapter.notifyDataSetChanged();
        }
    }
}
