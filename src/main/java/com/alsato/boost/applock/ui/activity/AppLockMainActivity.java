/*
 * Main app lock screen: a title bar with a settings button, and a ViewPager whose three tab pages
 * come from MainPagerAdapter. Each onStart checks usage access first. If usage access is missing,
 * it shows a dialog that cannot be cancelled and stops there. Otherwise it checks overlay
 * permission, right away on the first start and after one second on later starts. The nested
 * dialog fragments guide the user to these permissions and offer per-app options. These options
 * either remove an app from the lock, posting a RemoveApplockEvent, or launch the app and tell
 * AppLockMonitorService to skip it. MainPagerAdapter keeps the live first-page fragment so the
 * clear-search button can reset its list filter.
 */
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

public class AppLockMainActivity extends BaseAppLockActivity {
    private static final Logger2 logger = Logger2.createLogger(AppLockMainActivity.class);
    private TitleBar mTitleBar;
    private MainPagerAdapter mainPagerAdapter;
    /**
     * Stays true until the first onStart that gets past the usage access check. It decides whether
     * the overlay check runs at once or is delayed.
     */
    private boolean firstLaunch = true;
    /**
     * Created on the main thread, so its delayed callbacks run there; everything still pending is
     * dropped in onDestroy.
     */
    private Handler mhandler = new Handler();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Marks the window secure, which blocks screenshots and hides the content in the recent
        // apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.ad);
        List<TitleBar.TitleButtonItem> buttonItems = new ArrayList<>();
        buttonItems.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.g5), new TitleBar.TitleSource(R.string.ug), new TitleBar.OnActionListener() {
            @Override
            public final void perform() {
                AppLockMainActivity.this.startActivity(new Intent(AppLockMainActivity.this, AppLockSettingsActivity.class));
            }
        }));
        this.mTitleBar = findViewById(R.id.sa);
        // Clearing the search resets the filter of the first page's list. Both the fragment and
        // its adapter are checked for null, because that page may not be instantiated yet or may
        // have been destroyed.
        this.mTitleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.z6).setButtonItems(buttonItems).setOnClearSearchClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppLockMainActivity.logger.debug("onClearSearchClicked");
                if (AppLockMainActivity.this.mainPagerAdapter != null) {
                    AppLockAppListFragment appLockAppListFragment = AppLockMainActivity.this.mainPagerAdapter.appListFragment;
                    if (appLockAppListFragment != null && appLockAppListFragment.adapter != null) {
                        appLockAppListFragment.adapter.getFilter().filter(null);
                    }
                }
            }
        }).apply();
        ViewPager viewPager = findViewById(R.id.a0e);
        // A limit of 3 keeps up to three pages on each side alive, so with three pages in total
        // all of them stay loaded.
        viewPager.setOffscreenPageLimit(3);
        this.mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(this.mainPagerAdapter);
        ((TabLayout) findViewById(R.id.sm)).setupWithViewPager(viewPager);
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionGuideController.onActivityStart(this);
        // Any usage access dialog left from an earlier start is dismissed first, so the check
        // below never stacks a second copy.
        dismissDialog("GrantUsageAccessDialogFragment");
        // Usage access takes priority: while it is missing, the overlay check is skipped entirely
        // for this start.
        if (PermissionGuideHelper.isUsageAccessSupported() && !PermissionGuideHelper.isUsagePermissionGranted(this)) {
            GrantUsageAccessDialogFragment.newInstance(AppLockConfig.shouldShowNegativeButton(this)).showSafely(this, "GrantUsageAccessDialogFragment");
            return;
        }
        // On the first start that reaches here, any old overlay dialog is dismissed and the check
        // runs at once. Later starts wait 1000 ms before checking.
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
        // Removes the delayed overlay check so it cannot run after the activity is gone.
        this.mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the overlay dialog only when the permission is missing and no fragment with that tag
     * is already attached, so the immediate and delayed paths cannot show two copies.
     */
    private void checkFloatWindowPermission() {
        if (!PermissionGuideHelper.isOverlayPermissionGranted(this) && getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment") == null) {
            GrantFloatWindowDialogFragment.newInstance().showSafely(this, "GrantFloatWindowDialogFragment");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only from View mode does it close the activity.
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
     * Queries the launcher activities of the package and starts the first match in a new task. If
     * none resolve, nothing is launched but the skip request is still sent. If starting the
     * activity throws, the exception is logged and reported, and the method returns without
     * sending the skip request.
     */
    private static void launchApp(AppLockMainActivity appLockMainActivity, AppInfo appInfo) {
        String packageName = appInfo.packageName;
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageName);
        List<ResolveInfo> launchers = appLockMainActivity.getPackageManager().queryIntentActivities(intent, 0);
        if (launchers.size() > 0) {
            ActivityInfo activityInfo = launchers.get(0).activityInfo;
            ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            Intent launchIntent = new Intent("android.intent.action.MAIN");
            launchIntent.setAction("android.intent.action.MAIN");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addCategory("android.intent.category.INFO");
            launchIntent.setComponent(componentName);
            try {
                appLockMainActivity.startActivity(launchIntent);
            } catch (Exception e) {
                logger.logException(e);
                Crashlytics.logException(e);
                return;
            }
        }
        // Tell the monitor service not to lock the package being launched
        Intent skipIntent = new Intent(appLockMainActivity, AppLockMonitorService.class);
        skipIntent.setAction("skip_package");
        skipIntent.putExtra("skip_package_name", packageName);
        // A failure to start the monitor service is only logged, and the app launch is not undone.
        if (!ServiceStarter.getInstance(appLockMainActivity).startService(skipIntent, false)) {
            logger.error("Failed to start AppLockMonitorService");
        }
    }

    /**
     * Dialog asking for usage access. It is not cancelable by back or outside taps, and its
     * negative button, which finishes the activity, is added only when the argument flag allows
     * it.
     */
    public static final class GrantUsageAccessDialogFragment extends BaseDialogFragment<AppLockMainActivity> {
        public static GrantUsageAccessDialogFragment newInstance(boolean showNegativeButton) {
            GrantUsageAccessDialogFragment grantUsageAccessDialogFragment = new GrantUsageAccessDialogFragment();
            grantUsageAccessDialogFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            // The flag lives in the arguments bundle, so onCreateDialog can read it again when the
            // fragment is recreated.
            bundle.putBoolean("show_negative_button", showNegativeButton);
            grantUsageAccessDialogFragment.setArguments(bundle);
            return grantUsageAccessDialogFragment;
        }

        /**
         * The negative button is recoloured only while a context is available. The guide-shown
         * mark below is recorded on every start of the dialog.
         */
        @Override
        public final void onStart() {
            super.onStart();
            Context context = getContext();
            if (context != null) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.hh));
            }
            AppLockConfig.markUsageGuideShown(getContext());
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            Bundle arguments = getArguments();
            assert arguments != null;
            // If the flag is missing, it defaults to true and the negative button is shown.
            boolean showNegativeButton = arguments.getBoolean("show_negative_button", true);
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext()).setTitle(R.string.jx);
            builder.messageResId = R.string.il;
            // The positive button opens the usage permission guide and refreshes the host. The
            // host's next onStart rechecks the permission and shows this dialog again if it is
            // still missing.
            builder.setPositiveButton(R.string.rs, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    AppLockMainActivity appLockMainActivity = (AppLockMainActivity) GrantUsageAccessDialogFragment.this.getActivity();
                    if (appLockMainActivity != null) {
                        PermissionGuideHelper.guideUsagePermission(appLockMainActivity);
                        appLockMainActivity.refreshView();
                    }
                }
            });
            if (showNegativeButton) {
                builder.setNegativeButton(R.string.r_, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        AppLockMainActivity appLockMainActivity = (AppLockMainActivity) GrantUsageAccessDialogFragment.this.getActivity();
                        if (appLockMainActivity != null) {
                            appLockMainActivity.finish();
                        }
                    }
                });
            }
            return builder.create();
        }
    }

    /**
     * Overlay permission prompt built from a custom layout with the builder title hidden. The
     * first button only dismisses it. The second opens the overlay guide, dismisses the dialog and
     * refreshes the host activity.
     */
    public static final class GrantFloatWindowDialogFragment extends BaseDialogFragment<AppLockMainActivity> {
        public static GrantFloatWindowDialogFragment newInstance() {
            return new GrantFloatWindowDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            View contentView = View.inflate(getContext(), R.layout.db, null);
            ((ImageView) contentView.findViewById(R.id.jc)).setImageResource(R.drawable.gy);
            ((ImageView) contentView.findViewById(R.id.gw)).setVisibility(View.GONE);
            ((TextView) contentView.findViewById(R.id.uq)).setText(R.string.ik);
            Button noButton = contentView.findViewById(R.id.bj);
            noButton.setText(R.string.r_);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GrantFloatWindowDialogFragment.this.dismissSafely(GrantFloatWindowDialogFragment.this.getActivity());
                }
            });
            Button yesButton = contentView.findViewById(R.id.bn);
            yesButton.setText(R.string.yc);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PermissionGuideHelper.guideOverlayPermission(GrantFloatWindowDialogFragment.this.getActivity());
                    GrantFloatWindowDialogFragment.this.dismissSafely(GrantFloatWindowDialogFragment.this.getActivity());
                    ((AppLockMainActivity) GrantFloatWindowDialogFragment.this.getActivity()).refreshView();
                }
            });
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = contentView;
            return builder.create();
        }
    }

    /**
     * Options for one locked app, identified by the package name stored in its arguments; item 0
     * removes the lock and item 1 opens the app.
     */
    public static final class AppOptionsDialogFragment extends BaseDialogFragment<AppLockMainActivity> {
        public static AppOptionsDialogFragment newInstance(String packageName) {
            AppOptionsDialogFragment appOptionsDialogFragment = new AppOptionsDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("packageName", packageName);
            appOptionsDialogFragment.setArguments(bundle);
            return appOptionsDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            String[] items = {getString(R.string.oi), getString(R.string.p0)};
            assert getArguments() != null;
            final String packageName = getArguments().getString("packageName");
            final AppInfo appInfo = new AppInfo(packageName);
            Drawable drawable = null;
            // If the package cannot be found, the icon stays null and the builder receives no
            // drawable.
            try {
                drawable = ((AppLockMainActivity) getActivity()).getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext());
            builder.iconDrawable = drawable;
            builder.title = appInfo.getAppName(getActivity());
            // Item 0 posts RemoveApplockEvent only when removeApp reports success. Item 1 launches
            // the app through launchApp and then refreshes the host. Both return early when the
            // fragment is no longer attached to an activity.
            return builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    if (which != 0) {
                        if (which == 1) {
                            AppLockMainActivity appLockMainActivity = (AppLockMainActivity) AppOptionsDialogFragment.this.getActivity();
                            if (appLockMainActivity == null) {
                                return;
                            }
                            launchApp(appLockMainActivity, appInfo);
                            appLockMainActivity.refreshView();
                        }
                        return;
                    }
                    AppLockMainActivity appLockMainActivity = (AppLockMainActivity) AppOptionsDialogFragment.this.getActivity();
                    if (appLockMainActivity == null) {
                        return;
                    }
                    if (AppLockController.getInstance(appLockMainActivity).removeApp(packageName)) {
                        EventBus.getDefault().post(new RemoveApplockEvent());
                    }
                }
            }).create();
        }
    }

    /**
     * Builds the three pages on demand and tracks the live instance of page 0 for the clear-search
     * handler in onCreate.
     */
    final class MainPagerAdapter extends FragmentPagerAdapter {
        private AppLockAppListFragment appListFragment;

        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            if (position == 0) {
                return new AppLockAppListFragment();
            }
            if (position == 1) {
                return new AppLockSystemAppListFragment();
            }
            if (position == 2) {
                return new AppLockToolsFragment();
            }
            // Positions outside 0 to 2 give null, but getCount limits the pager to those three.
            return null;
        }

        @Override
        public final int getCount() {
            return 3;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            if (position == 0) {
                return AppLockMainActivity.this.getString(R.string.an);
            }
            if (position == 1) {
                return AppLockMainActivity.this.getString(R.string.vl);
            }
            if (position == 2) {
                return AppLockMainActivity.this.getString(R.string.aj);
            }
            return null;
        }

        /**
         * Records the fragment returned by super, which is either newly made or reattached by the
         * FragmentManager, so the reference also points at the live page after recreation.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                this.appListFragment = (AppLockAppListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared when page 0 is torn down, so the clear-search handler sees
            // null instead of a destroyed fragment.
            if (position == 0) {
                this.appListFragment = null;
            }
            super.destroyItem(container, position, object);
        }
    }
}
