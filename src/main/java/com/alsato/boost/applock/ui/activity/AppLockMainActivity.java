package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.model.RemoveApplockEvent;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.ui.fragment.AppLockAppListFragment;
import com.alsato.boost.applock.ui.fragment.AppLockSystemAppListFragment;
import com.alsato.boost.applock.ui.fragment.AppLockToolsFragment;
import com.alsato.boost.common.PermissionGuideHelper;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.Logger2;
import com.welvelix.common.permissionguide.PermissionGuideController;
import com.welvelix.common.util.ServiceStarter;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Main app-lock screen with three tabs. On every start it prompts for usage access and overlay
 * permission.
 */
public class AppLockMainActivity extends BaseAppLockActivity {
    private static final Logger2 logger = Logger2.createLogger(AppLockMainActivity.class);
    private TitleBar mTitleBar;
    private MainPagerAdapter mainPagerAdapter;
    private boolean firstLaunch = true;
    private Handler mhandler = new Handler();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.ad);
        List<TitleBar.TitleButtonItem> arrayList = new ArrayList<>();
        arrayList.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.g5), new TitleBar.TitleSource(R.string.ug), new TitleBar.OnActionListener() {
            @Override
            public final void perform() {
                AppLockMainActivity.this.startActivity(new Intent(AppLockMainActivity.this, AppLockSettingsActivity.class));
            }
        }));
        this.mTitleBar = (TitleBar) findViewById(R.id.sa);
        this.mTitleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.z6).setButtonItems(arrayList).setOnClearSearchClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppLockMainActivity.logger.debug("onClearSearchClicked");
                // The list fragment is known only while pager page 0 is instantiated, so both the
                // adapter and the fragment may be null here.
                if (AppLockMainActivity.this.mainPagerAdapter != null) {
                    AppLockAppListFragment appLockAppListFragment = AppLockMainActivity.this.mainPagerAdapter.appListFragment;
                    if (appLockAppListFragment != null && appLockAppListFragment.adapter != null) {
                        appLockAppListFragment.adapter.getFilter().filter(null);
                    }
                }
            }
        }).apply();
        ViewPager viewPager = (ViewPager) findViewById(R.id.a0e);
        // With three pages, a limit of 3 keeps every tab alive once it has been created.
        viewPager.setOffscreenPageLimit(3);
        this.mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(this.mainPagerAdapter);
        ((TabLayout) findViewById(R.id.sm)).setupWithViewPager(viewPager);
    }

    /**
     * Usage access is checked first. When it is missing, the method returns so the overlay prompt
     * never stacks on top of that dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        PermissionGuideController.onActivityStart(this);
        // Any earlier usage dialog is dismissed before deciding again, so a stale one never
        // lingers after returning to the screen.
        dismissDialog("GrantUsageAccessDialogFragment");
        if (PermissionGuideHelper.isUsageAccessSupported() && !PermissionGuideHelper.isUsagePermissionGranted(this)) {
            // Whether the dialog offers a negative button is decided by AppLockConfig.
            GrantUsageAccessDialogFragment.newInstance(AppLockConfig.shouldShowNegativeButton(this)).showSafely(this, "GrantUsageAccessDialogFragment");
            return;
        }
        // The first start checks overlay permission at once. Later starts wait 1000 ms before
        // checking.
        if (this.firstLaunch) {
            dismissDialog("GrantFloatWindowDialogFragment");
            checkFloatWindowPermission();
            this.firstLaunch = false;
            return;
        }
        this.mhandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                AppLockMainActivity.this.checkFloatWindowPermission();
            }
        }, 1000L);
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed overlay check so it cannot run after the activity is destroyed.
        this.mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkFloatWindowPermission() {
        // The tag lookup prevents a second overlay dialog while one is already showing.
        if (!PermissionGuideHelper.isOverlayPermissionGranted(this) && getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment") == null) {
            GrantFloatWindowDialogFragment.newInstance().showSafely(this, "GrantFloatWindowDialogFragment");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only a press in View mode exits.
        if (this.mTitleBar.getTitleMode() == TitleBar.TitleMode.Search) {
            this.mTitleBar.setTitleMode(TitleBar.TitleMode.View);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void refreshView() {
        super.refreshView();
    }

    /**
     * Starts the first launcher activity found for the package. It then asks the monitor service
     * to skip locking that package. If no launcher activity exists, the skip request is still
     * sent.
     */
    private static void launchApp(AppLockMainActivity appLockMainActivity, AppInfo appInfo) {
        String str3 = appInfo.packageName;
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(str3);
        List<ResolveInfo> queryIntentActivities = appLockMainActivity.getPackageManager().queryIntentActivities(intent, 0);
        if (queryIntentActivities.size() > 0) {
            ActivityInfo activityInfo = queryIntentActivities.get(0).activityInfo;
            ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            Intent intent2 = new Intent("android.intent.action.MAIN");
            intent2.setAction("android.intent.action.MAIN");
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addCategory("android.intent.category.INFO");
            intent2.setComponent(componentName);
            try {
                appLockMainActivity.startActivity(intent2);
            } catch (Exception e) {
                logger.logException(e);
                Crashlytics.logException(e);
                // When the launch throws, the method returns early and no skip request reaches the
                // service.
                return;
            }
        }
        // Tell the monitor service not to lock the package being launched
        Intent intent3 = new Intent(appLockMainActivity, AppLockMonitorService.class);
        intent3.setAction("skip_package");
        intent3.putExtra("skip_package_name", str3);
        // A failed service start is only logged; the launch is not undone.
        if (!ServiceStarter.getInstance(appLockMainActivity).startService(intent3, false)) {
            logger.error("Failed to start AppLockMonitorService");
        }
    }

    public static final class GrantUsageAccessDialogFragment extends BaseDialogFragment<AppLockMainActivity> {
        public static GrantUsageAccessDialogFragment newInstance(boolean z) {
            GrantUsageAccessDialogFragment grantUsageAccessDialogFragment = new GrantUsageAccessDialogFragment();
            // Not cancelable: back and outside taps cannot dismiss it, so the user must choose a
            // button.
            grantUsageAccessDialogFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_negative_button", z);
            grantUsageAccessDialogFragment.setArguments(bundle);
            return grantUsageAccessDialogFragment;
        }

        @Override
        public final void onStart() {
            super.onStart();
            Context context = getContext();
            if (context != null) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.hh));
            }
            // The guide is marked as shown every time the dialog starts, whichever button is later
            // chosen.
            AppLockConfig.markUsageGuideShown(getContext());
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            Bundle arguments = getArguments();
            assert arguments != null;
            // The negative button defaults to shown when the argument is absent.
            boolean z = arguments.getBoolean("show_negative_button", true);
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext()).setTitle(R.string.jx);
            builder.messageResId = R.string.il;
            BaseDialogFragment.Builder onClickListener = builder.setPositiveButton(R.string.rs, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    AppLockMainActivity appLockMainActivity = (AppLockMainActivity) GrantUsageAccessDialogFragment.this.getActivity();
                    if (appLockMainActivity != null) {
                        PermissionGuideHelper.guideUsagePermission(appLockMainActivity);
                        appLockMainActivity.refreshView();
                    }
                }
            });
            if (z) {
                onClickListener.setNegativeButton(R.string.r_, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        AppLockMainActivity appLockMainActivity = (AppLockMainActivity) GrantUsageAccessDialogFragment.this.getActivity();
                        if (appLockMainActivity != null) {
                            // Declining usage access closes the whole main screen.
                            appLockMainActivity.finish();
                        }
                    }
                });
            }
            return onClickListener.create();
        }
    }

    /**
     * Overlay permission prompt built from a custom layout with its title hidden.
     */
    public static final class GrantFloatWindowDialogFragment extends BaseDialogFragment<AppLockMainActivity> {
        public static GrantFloatWindowDialogFragment newInstance() {
            return new GrantFloatWindowDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            View inflate = View.inflate(getContext(), R.layout.db, null);
            ((ImageView) inflate.findViewById(R.id.jc)).setImageResource(R.drawable.gy);
            ((ImageView) inflate.findViewById(R.id.gw)).setVisibility(View.GONE);
            ((TextView) inflate.findViewById(R.id.uq)).setText(R.string.ik);
            // One button only dismisses. The other opens the overlay permission guide, then
            // dismisses and refreshes the host activity.
            Button button = (Button) inflate.findViewById(R.id.bj);
            button.setText(R.string.r_);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GrantFloatWindowDialogFragment.this.dismissSafely(GrantFloatWindowDialogFragment.this.getActivity());
                }
            });
            Button button2 = (Button) inflate.findViewById(R.id.bn);
            button2.setText(R.string.yc);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PermissionGuideHelper.guideOverlayPermission(GrantFloatWindowDialogFragment.this.getActivity());
                    GrantFloatWindowDialogFragment.this.dismissSafely(GrantFloatWindowDialogFragment.this.getActivity());
                    ((AppLockMainActivity) GrantFloatWindowDialogFragment.this.getActivity()).refreshView();
                }
            });
            BaseDialogFragment.Builder f = new BaseDialogFragment.Builder(getContext());
            f.titleVisibility = View.GONE;
            f.customView = inflate;
            return f.create();
        }
    }

    /**
     * Per-app options. Item 0 unlocks the package, and item 1 launches it without triggering the
     * lock.
     */
    public static final class AppOptionsDialogFragment extends BaseDialogFragment<AppLockMainActivity> {
        public static AppOptionsDialogFragment newInstance(String str) {
            AppOptionsDialogFragment appOptionsDialogFragment = new AppOptionsDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("packageName", str);
            appOptionsDialogFragment.setArguments(bundle);
            return appOptionsDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            String[] strArr = {getString(R.string.oi), getString(R.string.p0)};
            assert getArguments() != null;
            final String string = getArguments().getString("packageName");
            final AppInfo appInfo = new AppInfo(string);
            Drawable drawable = null;
            try {
                // If the package is not installed, the icon stays null and the dialog still opens
                // without one.
                drawable = ((AppLockMainActivity) getActivity()).getPackageManager().getApplicationIcon(string);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext());
            builder.iconDrawable = drawable;
            builder.title = appInfo.getAppName(getActivity());
            return builder.setItems(strArr, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Both branches stop quietly when the fragment is no longer attached to an
                    // activity.
                    if (i != 0) {
                        if (i == 1) {
                            AppLockMainActivity appLockMainActivity = (AppLockMainActivity) AppOptionsDialogFragment.this.getActivity();
                            if (appLockMainActivity == null) {
                                return;
                            }
                            launchApp(appLockMainActivity, appInfo);
                            appLockMainActivity.refreshView();
                        }
                        return;
                    }
                    AppLockMainActivity appLockMainActivity2 = (AppLockMainActivity) AppOptionsDialogFragment.this.getActivity();
                    if (appLockMainActivity2 == null) {
                        return;
                    }
                    // RemoveApplockEvent is posted only when the removal reports success.
                    if (AppLockController.getInstance(appLockMainActivity2).removeApp(string)) {
                        EventBus.getDefault().post(new RemoveApplockEvent());
                    }
                }
            }).create();
        }
    }

    /**
     * Fixed three-page pager. getItem and getPageTitle cover positions 0 to 2 and return null
     * beyond that.
     */
    final class MainPagerAdapter extends FragmentPagerAdapter {
        private AppLockAppListFragment appListFragment;

        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int i) {
            if (i == 0) {
                return new AppLockAppListFragment();
            }
            if (i == 1) {
                return new AppLockSystemAppListFragment();
            }
            if (i == 2) {
                return new AppLockToolsFragment();
            }
            return null;
        }

        @Override
        public final int getCount() {
            return 3;
        }

        @Override
        public final CharSequence getPageTitle(int i) {
            if (i == 0) {
                return AppLockMainActivity.this.getString(R.string.an);
            }
            if (i == 1) {
                return AppLockMainActivity.this.getString(R.string.vl);
            }
            if (i == 2) {
                return AppLockMainActivity.this.getString(R.string.aj);
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // The fragment is taken from super.instantiateItem rather than getItem.
            // FragmentPagerAdapter may reuse an already attached fragment, such as one restored
            // after recreation, without calling getItem.
            Fragment fragment = (Fragment) super.instantiateItem(viewGroup, i);
            if (i == 0) {
                this.appListFragment = (AppLockAppListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // Cleared with page 0 so the search clear handler never filters a destroyed fragment.
            if (i == 0) {
                this.appListFragment = null;
            }
            super.destroyItem(viewGroup, i, obj);
        }
    }
}
