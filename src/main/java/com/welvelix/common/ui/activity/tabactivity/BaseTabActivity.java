/*
 * Lays out a tabbed screen from the TabConfig returned by createTabConfig: the layout, the ids of
 * the ViewPager and TabLayout, the tab list and the display options. The pager's adapter creates
 * each tab's fragment from its class, and TabLayout builds its tabs from the adapter's page
 * titles. updateTabIcons then gives every tab its icon, using the selected icon for the pager's
 * current item, and runs again on each tab selection. Position i in getTabs() is both pager page i
 * and tab i.
 */
package com.welvelix.common.ui.activity.tabactivity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.mvp.presenter.Presenter;

import java.util.List;

/**
 * Screen of tabs: a ViewPager of the configured fragments under a TabLayout whose tabs show each
 * fragment's icon (the selected one for the current tab) and title.
 */
public abstract class BaseTabActivity<P extends Presenter> extends MvpActivity<P> {

    public interface TabConfig {
        int getLayoutResId();

        int getTabLayoutId();

        int getViewPagerId();

        int getDefaultTabIndex();

        boolean isSwipeEnabled();

        int getOffscreenPageLimit();

        boolean isTabIconVisible();

        boolean isTabTitleVisible();

        boolean isTitleBarVisible();

        List<TabInfo> getTabs();
    }

    /**
     * A tab: its tag (also its title), its icons and its fragment. Fragments describe their icons
     * with an instance that overrides the getters.
     */
    public static class TabInfo {
        private String tag;
        private int iconResId;
        private int selectedIconResId;
        private Class<? extends Fragment> fragmentClass;

        public TabInfo() {
        }

        /**
         * Icons are read once here through the icon instance's getters, so an instance that
         * overrides getIconResId and getSelectedIconResId supplies them. tag doubles as the page
         * title.
         */
        public TabInfo(String tag, TabInfo icon, Class<? extends Fragment> fragmentClass) {
            this.tag = tag;
            this.iconResId = icon.getIconResId();
            this.selectedIconResId = icon.getSelectedIconResId();
            this.fragmentClass = fragmentClass;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getSelectedIconResId() {
            return selectedIconResId;
        }

        public String getTag() {
            return tag;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }
    }

    private TabConfig tabConfig;
    private List<TabInfo> tabs;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public abstract TabConfig createTabConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config and tab list are read before super.onCreate, which hands this activity to the
        // presenter. The view lookups below need setContentView to have run first.
        tabConfig = createTabConfig();
        tabs = tabConfig.getTabs();
        super.onCreate(savedInstanceState);
        setContentView(tabConfig.getLayoutResId());
        viewPager = findViewById(tabConfig.getViewPagerId());
        tabLayout = findViewById(tabConfig.getTabLayoutId());
        // Keeps this many pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(tabConfig.getOffscreenPageLimit());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the fragment manager holds no fragment for this position yet.
                // The fragment class needs a public no-argument constructor, and a failure to
                // create it is rethrown as an IllegalStateException.
                try {
                    return tabs.get(position).getFragmentClass().newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Returning null when titles are hidden leaves the tab text empty.
                return tabConfig.isTabTitleVisible() ? tabs.get(position).getTag() : null;
            }
        });
        if (!tabConfig.isSwipeEnabled()) {
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every touch stops swiping; tab clicks still change the page
                    // through setupWithViewPager.
                    return true;
                }
            });
        }
        // setupWithViewPager rebuilds the tabs from the adapter, so icons can only be set after
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabIcons();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Jumps without animation. If the default index is already the current page, no selection
        // event fires, so icons are set directly next. For example, a default of 0 on a fresh
        // pager gives no onTabSelected call.
        viewPager.setCurrentItem(tabConfig.getDefaultTabIndex(), false);
        updateTabIcons();
    }

    private void updateTabIcons() {
        if (!tabConfig.isTabIconVisible()) {
            return;
        }
        // Tab i is paired with tabs.get(i), so the tab count and the list size must match. With
        // three tabs and current item 1, tab 1 gets its selected icon and tabs 0 and 2 their
        // normal ones.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TabInfo info = tabs.get(i);
            tab.setIcon(i == viewPager.getCurrentItem() ? info.getSelectedIconResId() : info.getIconResId());
        }
    }
}
