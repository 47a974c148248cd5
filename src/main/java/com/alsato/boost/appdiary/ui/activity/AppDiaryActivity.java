/*
 * Hosts the App Diary main screen: a title bar with a settings button, and a two-tab pager showing
 * today's and yearly usage fragments. An empty view with a grant button covers the pager when
 * usage permission is missing. onCreate wires the views and preloads an interstitial under
 * "AppDiaryMainInterstitial". The overridden finish() shows that same key, so the back button and
 * the grant button both pass through it. onStart re-checks the permission whenever the screen
 * becomes visible and toggles the empty view and settings button to match.
 */
package com.alsato.boost.appdiary.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.appdiary.settings.AppDiarySettings;
import com.alsato.boost.appdiary.ui.fragment.TodayAppUsageFragment;
import com.alsato.boost.appdiary.ui.fragment.YearlyAppUsageFragment;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppDiaryActivity extends FinishOnStopActivity {

    /**
     * Kept as fields because onStart, not onCreate, decides whether the settings button and the
     * empty view are shown.
     */
    private TitleBar titleBar;
    private TitleBar.TitleButtonItem settingsItem;
    private View emptyView;

    /**
     * Opens App Diary by sending MainActivity the feature action, not by starting this activity
     * directly. overridePendingTransition(0, 0) suppresses the switch animation.
     */
    public static void jumpToAppDiary(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("action_jump_feature_page_app_diary");
        intent.putExtra("source", "AppDiaryReport");
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a9);

        List<TitleBar.TitleButtonItem> rightButtonItemList = new ArrayList<>();
        settingsItem = new TitleBar.TitleButtonItem(
                new TitleBar.IconSource(R.drawable.g5),
                new TitleBar.TitleSource(R.string.ug),
                new TitleBar.OnActionListener() {
                    @Override
                    public final void perform() {
                        Intent intent = new Intent(AppDiaryActivity.this, AppDiarySettingsActivity.class);
                        startActivity(intent);
                    }
                });
        rightButtonItemList.add(settingsItem);

        titleBar = findViewById(R.id.sa);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.z5)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        finish();
                    }
                })
                .setButtonItems(rightButtonItemList)
                .apply();

        ViewPager viewPager = findViewById(R.id.a0e);
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.sm);
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        emptyView = findViewById(R.id.z3);
        Button goGrantBtn = emptyView.findViewById(R.id.bb);
        goGrantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here goes through the overridden finish(), so the interstitial is
                // requested on this path too.
                AppDiaryGuideActivity.start(AppDiaryActivity.this, false);
                finish();
            }
        });

        // Loaded at creation so that finish() can later show an ad under the same key.
        MvpAdManager.loadInterstitialAd(this, "AppDiaryMainInterstitial");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Handle view display when permission ready or ready changed
        if (PermissionGuideHelper.isUsagePermissionGranted((Context) this)) {
            emptyView.setVisibility(View.GONE);
            // Both branches set visible and then call updateButtons, so the title bar reflects the
            // new permission state.
            settingsItem.visible = true;
            titleBar.updateButtons();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            settingsItem.visible = false;
            titleBar.updateButtons();
        }

        // Runs on every start, not just the first, so the flag is written each time the screen
        // becomes visible.
        AppDiarySettings.hasEnteredAppDiary(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionGuideHelper.openGuideSettings(this);
    }

    @Override
    public void onDestroy() {
        PermissionGuideHelper.openGuideSettings(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Requested before super.finish(), while this activity is still the host.
        MvpAdManager.showInterstitialAd(this, "AppDiaryMainInterstitial");
        super.finish();
    }

    static final class TabPagerAdapter extends FragmentPagerAdapter {

        private Context appContext;

        /**
         * Only the application context is kept, so the adapter holds no reference to the activity
         * when getPageTitle looks up strings.
         */
        TabPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            appContext = context.getApplicationContext();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is today's usage and every other position, which given getCount is only
            // 1, is the yearly view. FragmentPagerAdapter calls getItem only when the fragment for
            // a position is not already in the manager.
            if (position == 0) {
                return new TodayAppUsageFragment();
            } else {
                return new YearlyAppUsageFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return appContext.getString(R.string.a19);
            } else {
                return appContext.getString(R.string.ys);
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the two branches in getItem and getPageTitle.
            return 2;
        }
    }
}
