/*
 * Runs the app manager screen: a tab pager of installed-app lists, a title bar that switches into
 * search, a multi-selection shared across tabs, and uninstall and backup actions with their
 * confirm, progress and result dialogs. onCreate builds the views, asks the bound presenter to
 * load apps and preloads an exit interstitial. The presenter then drives the screen through the
 * View2 callbacks (loading, app list, selection mode, backup progress and results). The activity
 * keeps those values in ActivityState and tells the pager adapter to refresh. The nested dialogs
 * carry their input in argument bundles and, when confirmed, call the presenter of the activity
 * that hosts them.
 */
package com.alsato.boost.appmanager.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.appmanager.core.AppManagerUtils;
import com.alsato.boost.appmanager.core.AppSizeCache;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.model.AppSizeInfo;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.adapter.AppTabPagerAdapter;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.alsato.boost.appmanager.ui.fragment.AppManagerEventHandler;
import com.alsato.boost.appmanager.ui.listener.AppListListener;
import com.alsato.boost.appmanager.ui.presenter.AppManagerPresenter;
import com.alsato.boost.common.glide.GlideRequests;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.InterstitialPresenter;
import com.welvelix.common.ad.presenter.callback.AdCallbackBase;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The annotation ties the activity to AppManagerPresenter, reached through presenterDelegate. The
 * activity is both the presenter's view (View2) and the list listener that tab fragments query for
 * loading state, the app list, selection mode and the shared selection callback.
 */
@PresenterBinding(value = AppManagerPresenter.class)
public class AppManagerActivity extends FinishOnStopActivity<AppManagerContract.Presenter>
        implements AppManagerContract.View2, AppListListener {
    static final Logger2 LOG = Logger2.createLogger(AppManagerActivity.class);
    /**
     * onResume and onDestroy read this flag and open the permission guide settings while it is
     * true; nothing in this class changes it from false.
     */
    public boolean mPendingShowGotoSettingAd = false;
    /**
     * 应用卸载成功的插页广告Presenter
     */
    InterstitialPresenter mAppUninstallSuccessAdPresenter;
    /**
     * 应用列表适配器
     */
    AppTabPagerAdapter appListAdapter;
    /**
     * 运行时权限引导帮助类
     */
    RuntimePermissionHelper permissionHelper;
    /**
     * 存储权限数组
     */
    String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
    };
    /**
     * 标题栏
     */
    TitleBar titleBar;
    /**
     * 应用列表类型标签
     */
    private TabLayout tabLayout;
    /**
     * 选中应用组
     */
    Set<String> selectedPackages = new HashSet<>();
    /**
     * 布局状态
     */
    ActivityState state = new ActivityState();
    /**
     * onPageSelected hides this view only in selection mode on the size tab, and shows it on every
     * other tab or mode.
     */
    private View emptyView;
    /**
     * 卸载按钮
     */
    private Button uninstallButton;
    /**
     * 备份按钮
     */
    private Button backupButton;

    /**
     * 标题组件类型监听器
     */
    private final TitleBar.OnModeChangeListener titleModeListener = new TitleBar.OnModeChangeListener() {
        // View mode clears both the search box and every tab's filter, Search mode only logs, and
        // any other mode ends the activity.
        @Override
        public final void onModeChanged(TitleBar.TitleMode titleMode) {
            if (titleMode == TitleBar.TitleMode.View) {
                // The text box and the tab filters are cleared separately, so leaving search also
                // drops the filter even if no text-change event fires.
                titleBar.setSearchText(null);
                // 清空搜索
                applySearchText(null);
            } else if (titleMode == TitleBar.TitleMode.Search) {
                LOG.debug("onTitle Mode changed to search");
            } else {
                finish();
            }
        }
    };
    /**
     * 页面切换监听器
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only the selection event matters here; the scroll callbacks are left empty because
        // ViewPager's listener interface requires them.
        @Override
        public final void onPageSelected(int position) {
            AppManagerActivity.this.onPageSelected(position);
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int position) {
        }
    };
    /**
     * 选择应用回调类
     */
    private final AppListAdapter.SelectionCallback selectionCallback = new AppListAdapter.SelectionCallback() {
        @Override
        public final boolean isSelected(String pkgName) {
            return selectedPackages.contains(pkgName);
        }

        @Override
        public final boolean unselect(String pkgName) {
            return selectedPackages.remove(pkgName);
        }

        @Override
        public final boolean select(String pkgName) {
            return selectedPackages.add(pkgName);
        }
    };

    /**
     * Setup order matters: the permission helper is registered before the buttons that use it, and
     * the pager adapter is created before resetSelection, which notifies it. Apps are requested
     * from the presenter only after all views exist, so its callbacks find them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        // 初始化运行时权限引导
        permissionHelper = new RuntimePermissionHelper(this, R.string.z7);
        permissionHelper.register();
        // This replaces the set made by the field initializer with a fresh empty one;
        // selectionCallback and the buttons read the field on each call, so they see this
        // instance.
        selectedPackages = new HashSet<>();
        // 设置搜索
        List<TitleBar.TitleButtonItem> configureTitleButtons = new ArrayList<>();
        // The only title button switches the bar into search mode; the mode listener and search
        // text listener below handle the rest.
        configureTitleButtons.add(new TitleBar.TitleButtonItem(
                new TitleBar.IconSource(R.drawable.kt), new TitleBar.TitleSource(R.string.u1),
                new TitleBar.OnActionListener() {
                    @Override
                    public final void perform() {
                        titleBar.setTitleMode(TitleBar.TitleMode.Search);
                    }
                }
        ));
        titleBar = findViewById(R.id.sa);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.z7)
                .setButtonItems(configureTitleButtons)
                .setOnSearchTextListener(new TitleBar.OnSearchTextListener() {
                    @Override
                    public final void onTextChanged2(String text) {
                        LOG.debug("onSearchTextChanged: " + text);
                        applySearchText(text);
                    }
                })
                .setSearchBackClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        titleBar.setTitleMode(TitleBar.TitleMode.View);
                    }
                })
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        finish();
                    }
                })
                .setOnModeChangeListener(titleModeListener)
                .apply();
        ViewPager viewPager = findViewById(R.id.a0e);
        // A limit of 3 keeps neighbouring tab pages alive, so their event handlers and adapters
        // stay available to search filtering and selection refreshes.
        viewPager.setOffscreenPageLimit(3);
        // The adapter receives the activity as its listener, giving its pages access to the shared
        // state and selection callback.
        appListAdapter = new AppTabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(appListAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout = findViewById(R.id.sm);
        // Tabs are derived from the pager adapter, so the selected tab position and the pager page
        // index refer to the same page.
        tabLayout.setupWithViewPager(viewPager);
        emptyView = findViewById(R.id.kg);
        uninstallButton = findViewById(R.id.c2);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The confirm dialog receives only a count and a byte total; the actual package
                // set is read again from the activity when the user confirms.
                Set<String> selectedPackages = AppManagerActivity.this.selectedPackages;
                if (selectedPackages != null && selectedPackages.size() > 0) {
                    long freeUpSpace = 0;
                    // Sizes are summed only when the size cache reports Updated, and packages with
                    // no cached entry add nothing. For example, two selected apps cached at 10 MB
                    // and 5 MB give 15 MB. If the cache is not updated the total stays 0, and the
                    // dialog then shows only the count.
                    AppSizeCache appSizeCache = AppSizeCache.getInstance();
                    if (appSizeCache.state == AppSizeCache.LoadState.Updated) {
                        for (String pkg : selectedPackages) {
                            AppSizeInfo appSizeInfo = appSizeCache.getSizeInfo(pkg);
                            if (appSizeInfo != null) {
                                freeUpSpace += appSizeInfo.size;
                            }
                        }
                    }
                    // 显示确认卸载提示框
                    AppManagerActivity.UninstallConfirmDialog.newInstance(selectedPackages.size(), freeUpSpace).showSafely(AppManagerActivity.this, "uninstall_confirm_dialog");
                }
            }
        });
        // Both action buttons start disabled; updateButtons enables them once at least one package
        // is selected.
        uninstallButton.setEnabled(false);
        backupButton = findViewById(R.id.at);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Backup needs the storage permissions. Without them a permission request runs
                // first, and the confirm dialog opens only if it is granted; a denial does
                // nothing.
                if (permissionHelper.hasPermissions(storagePermissions)) {
                    backupSelected();
                } else {
                    permissionHelper.requestPermissions(storagePermissions, new RuntimePermissionHelper.PermissionResultCallback() {
                        @Override
                        public final void onResult(boolean granted) {
                            if (granted) {
                                backupSelected();
                            }
                        }
                    });
                }
            }

            // The set is checked again here because this can run later, from the permission result
            // callback, by which time the selection may have emptied.
            private void backupSelected() {
                Set<String> selectedPackages = AppManagerActivity.this.selectedPackages;
                if (selectedPackages != null && selectedPackages.size() > 0) {
                    // 显示确认备份提示框
                    AppManagerActivity.BackupConfirmDialog.newInstance(selectedPackages.size()).showSafely(AppManagerActivity.this, "backup_confirm_dialog");
                }
            }
        });
        backupButton.setEnabled(false);
        // Clearing the selection also sets the button label and enabled state and refreshes the
        // lists before any app data arrives.
        resetSelection();
        // 加载应用列表
        presenterDelegate.getPresenter().loadApps();
        // 加载插页广告
        MvpAdManager.loadInterstitialAd(this, "AppManagerMainInterstitial");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The current tab is reapplied on each start, so the empty-view visibility and buttons
        // match the state after returning from another screen.
        onPageSelected(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only while the pending flag is true does resuming open the permission guide settings.
        if (mPendingShowGotoSettingAd) {
            com.alsato.boost.common.PermissionGuideHelper.openGuideSettings(this);
        }
    }

    @Override
    public void finish() {
        // Any finish path, including the title bar back button and the mode listener's fallback,
        // first tries to show the interstitial preloaded in onCreate.
        MvpAdManager.showInterstitialAd(this, "AppManagerMainInterstitial");
        super.finish();
    }

    @Override
    public void onDestroy() {
        // The helper registered in onCreate is unregistered before teardown, pairing the two
        // lifecycle calls.
        permissionHelper.unregister();
        if (mPendingShowGotoSettingAd) {
            com.alsato.boost.common.PermissionGuideHelper.openGuideSettings(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only a second press in view mode reaches the default back
        // behaviour.
        if (titleBar.getTitleMode() == TitleBar.TitleMode.Search) {
            titleBar.setTitleMode(TitleBar.TitleMode.View);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void showLoading() {
        // The flag is kept in ActivityState so pages can query it through isLoading, and the
        // adapter is told to redraw its loading indicators.
        state.loading = true;
        appListAdapter.notifyLoadingChanged();
    }

    @Override
    public final void hideLoading() {
        state.loading = false;
        appListAdapter.notifyLoadingChanged();
    }

    /**
     * Empties the shared selection, updates the buttons to the empty state and makes the pager
     * adapter redraw its lists. It runs on startup and each time a new app list arrives, so
     * selections never refer to a stale list.
     */
    private void resetSelection() {
        selectedPackages.clear();
        updateButtons();
        appListAdapter.notifyAppListChanged();
    }

    private void onPageSelected(int position) {
        // Positions past the known tab count are ignored, and so are pages whose event handler
        // does not exist yet. In both cases visibility and buttons stay unchanged.
        if (position >= AppTabPagerAdapter.TABS.length) {
            return;
        }
        AppManagerEventHandler eventHandler = appListAdapter.getEventHandler(position);
        if (eventHandler == null) {
            return;
        }
        // The empty view is hidden only in the combination of selection mode and the size tab;
        // every other tab or mode shows it.
        if (state.selectionMode && position == AppTabPagerAdapter.getSizeTabPosition()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        updateButtons();
    }

    /**
     * 对所有标签页的应用列表按搜索文字过滤
     */
    private void applySearchText(String searchText) {
        AppTabPagerAdapter pagerAdapter = appListAdapter;
        // Every tab handler gets the same text, and each tab adapter's filter runs on it, so
        // switching tabs keeps the search applied; null clears the filter.
        int size = pagerAdapter.eventHandlers.size();
        for (int i = 0; i < size; i++) {
            AppManagerEventHandler eventHandler = pagerAdapter.eventHandlers.get(i);
            eventHandler.searchText = searchText;
            eventHandler.adapter.getFilter().filter(eventHandler.searchText);
        }
    }

    @Override
    public final void setAppList(List<AppInfo> appInfos) {
        // Storing a new list also drops the current selection through resetSelection.
        state.appList = appInfos;
        resetSelection();
    }

    @Override
    public final void enterSelectionMode() {
        setSelectionMode(true);
    }

    private void setSelectionMode(boolean selectionMode) {
        // The mode is stored before notifying, because the adapter's pages read it back through
        // isSelectionMode.
        state.selectionMode = selectionMode;
        appListAdapter.notifySelectionModeChanged();
    }

    @Override
    public final void exitSelectionMode() {
        setSelectionMode(false);
    }

    @Override
    public final boolean isLoading() {
        return state.loading;
    }

    @Override
    public final boolean isSelectionMode() {
        return state.selectionMode;
    }

    @Override
    public final List<AppInfo> getAppList() {
        return state.appList;
    }

    @Override
    public final AppListAdapter.SelectionCallback getSelectionCallback() {
        return selectionCallback;
    }

    private void updateButtons() {
        Set<String> selectedPackages = this.selectedPackages;
        // With a non-empty selection the uninstall label includes the count, for example 3
        // selected apps formatted into the counted string, and both buttons are enabled. An empty
        // or null set gives the plain label and disables both.
        if (selectedPackages != null && selectedPackages.size() > 0) {
            uninstallButton.setText(getString(R.string.a1s, this.selectedPackages.size()));
            uninstallButton.setEnabled(true);
            backupButton.setEnabled(true);
        } else {
            uninstallButton.setText(getString(R.string.a1r));
            uninstallButton.setEnabled(false);
            backupButton.setEnabled(false);
        }
    }

    @Override
    public final void notifySelectionChanged() {
        // Nothing happens until the current tab has an event handler. After that the buttons are
        // updated and every other tab's adapter is refreshed, so rows of the same package in other
        // tabs show the change. The current tab's adapter is not notified here.
        int currentPosition = tabLayout.getSelectedTabPosition();
        AppManagerEventHandler eventHandler = appListAdapter.getEventHandler(currentPosition);
        if (eventHandler == null) {
            return;
        }
        updateButtons();
        AppTabPagerAdapter pagerAdapter = appListAdapter;
        int tabCount = pagerAdapter.eventHandlers.size();
        for (int i = 0; i < tabCount; i++) {
            AppManagerEventHandler eventHandler2 = pagerAdapter.eventHandlers.get(i);
            if (eventHandler2 == eventHandler) {
                continue;
            }
            eventHandler2.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void uninstallApp(String pkg) {
        // The package URI goes to the system delete screen. Request code 1 is the one
        // onActivityResult looks for to report the outcome to the presenter.
        Uri packageUri = Uri.parse("package:" + pkg);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void shareText(String sendText) {
        // A plain-text send intent lets the user pick a target app for the shared text.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
        startActivity(sendIntent);
    }

    @Override
    public final void showBackupProgress(String pkgName, int totalCount) {
        String message;
        // With more than one app the message starts at item 1 of the total; for a single app a
        // fixed message is used. updateBackupProgress later changes the text of this same dialog,
        // found by its tag.
        if (totalCount > 1) {
            message = getString(R.string.b9, 1, totalCount);
        } else {
            message = getString(R.string.b_);
        }
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(this).setMessage(message);
        // The progress dialog cannot be cancelled, so it stays until showBackupResult dismisses it
        // by tag.
        builder.parameter.cancelable = false;
        builder.setDetail(pkgName)
                .show(this, "backup_apk_progress_dialog");
    }

    @Override
    public final void updateBackupProgress(int progress, int totalCount) {
        // The dialog is looked up by the tag used in showBackupProgress. If it is absent or has
        // another type, the update is skipped.
        DialogFragment progressDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("backup_apk_progress_dialog");
        if (!(progressDialogFragment instanceof ProgressDialogFragment)) {
            return;
        }

        final ProgressDialogFragment progressDialog = (ProgressDialogFragment) progressDialogFragment;
        String message;
        if (totalCount > 1) {
            message = getString(R.string.b9, progress, totalCount);
        } else {
            message = getString(R.string.b_);
        }
        // The stored parameter and the visible text view are both set, so the message and the view
        // stay in step. For example, progress 2 with total 5 shows the counted message for 2 of 5.
        progressDialog.parameter.message = message;
        progressDialog.messageView.setText(progressDialog.parameter.message);
    }

    @Override
    public final void showBackupResult(boolean success, int backedUpCount, int totalCount) {
        // The progress dialog is closed by its tag before the result dialog opens, so the two
        // never overlap.
        CommonUtils.dismissDialog(this, "backup_apk_progress_dialog");
        AppManagerActivity.BackupResultDialog.newInstance(success, backedUpCount, totalCount)
                .showSafely(this, "backup_apk_result_dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the uninstall request. The presenter is told on every return, whatever
        // the result code; other codes go to the default handling.
        if (1 == requestCode) {
            presenterDelegate.getPresenter().onUninstallResult();

            // 显示广告
            InterstitialPresenter presenter = mAppUninstallSuccessAdPresenter;
            // If an uninstall ad is already loaded or loading, it is kept and no new load starts.
            // That ad is shown by its own callback, so repeated uninstalls do not stack requests.
            if (presenter != null && (presenter.isLoaded() || mAppUninstallSuccessAdPresenter.loading)) {
                return;
            }

            // An existing presenter that is neither loaded nor loading is destroyed before a new
            // one is created, so only one uninstall ad presenter exists at a time.
            if (presenter != null) {
                presenter.destroy(this);
            }

            mAppUninstallSuccessAdPresenter = AdManager.getInstance().createInterstitialPresenter(this, "AppManagerUninstallAppTaskResultInterstitial");
            if (mAppUninstallSuccessAdPresenter == null) {
                LOG.error("Fail to create adPresenter, adPresenterStr: " + "AppManagerUninstallAppTaskResultInterstitial");
                return;
            }
            // The ad is shown as soon as it finishes loading, not at a fixed point in the flow.
            mAppUninstallSuccessAdPresenter.callback = new AdCallbackBase() {
                @Override
                public final void onAdLoaded(String presenterEntryName) {
                    showAppUninstallSuccessAd();
                }
            };
            mAppUninstallSuccessAdPresenter.loadAd(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * 显示应用卸载成功广告
     */
    private void showAppUninstallSuccessAd() {
        // A load that completes after the activity is finishing or destroyed is dropped and no ad
        // is shown.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        boolean isAdShown = false;
        LOG.debug("==> showAppUninstallSuccessAd");

        InterstitialPresenter presenter = mAppUninstallSuccessAdPresenter;
        if (presenter == null) {
            LOG.error("Fail to show app enter ad, mAppUninstallSuccessAdPresenter is null");
        } else {
            if (!presenter.isLoaded()) {
                LOG.error("Fail to show app result enter ad, ad is not loaded, adPresenterStr: " + mAppUninstallSuccessAdPresenter.presenterName);
            } else {
                isAdShown = mAppUninstallSuccessAdPresenter.showAd(this).shown;
                // The field is cleared after a show attempt, so the next uninstall result creates
                // a fresh presenter instead of reusing a spent one.
                mAppUninstallSuccessAdPresenter = null;
            }
        }
        if (!isAdShown) {
            LOG.error("Fail to show app enter ad");
        }
    }

    /**
     * 布局信息状态
     */
    final class ActivityState {
        /**
         * 正在加载
         */
        boolean loading = false;
        /**
         * 正在选择模式
         */
        boolean selectionMode = false;
        /**
         * 应用列表
         */
        List<AppInfo> appList;
    }

    /**
     * APP相关操作的对话框
     */
    public static final class AppActionDialog extends BaseDialogFragment {
        /**
         * Only the package name, install date, version and label go into the arguments. The dialog
         * rebuilds an AppInfo from the package name alone, which is enough for the icon load and
         * the size lookup.
         */
        public static AppActionDialog newInstance(AppInfo appInfo) {
            AppActionDialog dialog = new AppActionDialog();
            Bundle bundle = new Bundle();
            bundle.putString("APP_PKG_NAME", appInfo.packageName);
            bundle.putLong("APP_DATE", appInfo.date);
            bundle.putString("APP_VERSION", appInfo.versionName);
            bundle.putString("APP_NAME", appInfo.appName);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The full dialog is built only when there are arguments and the host is an
            // AppManagerActivity, because its buttons call that activity's presenter, permission
            // helper and uninstall method; otherwise the base fallback dialog is returned.
            Bundle args = getArguments();
            final FragmentActivity activity = getActivity();
            if (args != null && (activity instanceof AppManagerActivity)) {
                final AppManagerActivity appActivity = (AppManagerActivity) activity;
                final String pkgName = args.getString("APP_PKG_NAME");
                long date = args.getLong("APP_DATE");
                String appName = args.getString("APP_NAME");
                String version = args.getString("APP_VERSION");
                // This AppInfo holds only the package name; it serves as the Glide load model for
                // the icon and as the key for the size cache.
                AppInfo appInfo = new AppInfo(pkgName);
                View contentView = View.inflate(getActivity(), R.layout.d7, null);
                ImageView statusImage = contentView.findViewById(R.id.gw);
                TextView nameView = contentView.findViewById(R.id.tk);
                TextView pkgNameView = contentView.findViewById(R.id.wd);
                TextView sizeView = contentView.findViewById(R.id.tp);
                TextView dateView = contentView.findViewById(R.id.th);
                TextView versionView = contentView.findViewById(R.id.tq);

                ((GlideRequests) com.bumptech.glide.Glide.with((Activity) activity)).load(appInfo).into(statusImage);
                nameView.setText(appName);
                pkgNameView.setText(pkgName);
                dateView.setText(CommonUtils.formatRelativeTime(activity, date));
                versionView.setText(version);

                // App大小设置
                AppSizeCache appSizeCache = AppSizeCache.getInstance();
                // A cached size is formatted and shown. With no cache entry, one of two
                // placeholder strings is used, chosen by whether the activity is in selection
                // mode.
                AppSizeInfo appSizeInfo = appSizeCache.getSizeInfo(appInfo.packageName);
                if (appSizeInfo != null) {
                    sizeView.setText(SizeFormatter.formatSize(appSizeInfo.size));
                } else {
                    if (appActivity.state.selectionMode) {
                        sizeView.setText(R.string.at);
                    } else {
                        sizeView.setText(R.string.as);
                    }
                }
                // 数据备份
                contentView.findViewById(R.id.yj).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The single-app backup follows the same permission rule as the backup
                        // button: back up directly if storage access is granted, otherwise request
                        // it and back up only if granted.
                        if (appActivity.permissionHelper.hasPermissions(appActivity.storagePermissions)) {
                            appActivity.presenterDelegate.getPresenter().backupApp(pkgName);
                        } else {
                            appActivity.permissionHelper.requestPermissions(appActivity.storagePermissions, new RuntimePermissionHelper.PermissionResultCallback() {
                                @Override
                                public final void onResult(boolean granted) {
                                    if (granted) {
                                        ((AppManagerContract.Presenter) appActivity.presenterDelegate.getPresenter()).backupApp(pkgName);
                                    }
                                }
                            });
                        }
                        // The dialog closes right away, even while the permission request is still
                        // pending. The callback uses the activity captured earlier, not this
                        // fragment.
                        AppActionDialog.this.dismiss();
                    }
                });
                // 显示详情
                contentView.findViewById(R.id.a00).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        final AppManagerActivity activity = appActivity;
                        // Opens the system app details settings for this package; the new-task
                        // flag is added to the intent.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", pkgName, null));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        AppActionDialog.this.dismiss();
                    }
                });
                // The share action reaches the presenter through the MvpActivity view of the same
                // activity.
                MvpActivity presenterHost = appActivity;
                contentView.findViewById(R.id.zz).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ((AppManagerContract.Presenter) presenterHost.presenterDelegate.getPresenter()).shareApp(pkgName);
                        AppActionDialog.this.dismiss();
                    }
                });
                // The title is hidden and the inflated layout is the dialog body; the positive
                // button starts the system uninstall for this one package.
                BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(appActivity);
                builder.titleVisibility = View.GONE;
                builder.customView = contentView;
                return builder.setPositiveButton(R.string.a1r, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        appActivity.uninstallApp(pkgName);
                    }
                }).setNegativeButton(R.string.co, null)
                        .create();
            }
            return createFallbackDialog();
        }
    }

    /**
     * 备份结果提示框
     */
    public static final class BackupResultDialog extends BaseDialogFragment {
        /**
         * The result flag and both counts go into the arguments, so onCreateDialog can rebuild the
         * message when the fragment is recreated.
         */
        public static BackupResultDialog newInstance(boolean success, int backedUpCount, int totalCount) {
            BackupResultDialog dialog = new BackupResultDialog();

            Bundle bundle = new Bundle();
            bundle.putBoolean("RESULT", success);
            bundle.putInt("SUCCESS_COUNT", backedUpCount);
            bundle.putInt("TOTAL_COUNT", totalCount);
            dialog.setArguments(bundle);

            return dialog;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            FragmentActivity activity = getActivity();
            // Without arguments there is nothing to report, so the base fallback dialog is
            // returned.
            if (args == null) {
                return createFallbackDialog();
            }

            boolean result = args.getBoolean("RESULT");
            int backedUpCount = args.getInt("SUCCESS_COUNT");
            int totalCount = args.getInt("TOTAL_COUNT");

            View contentView = View.inflate(activity, R.layout.d5, null);
            TextView messageTextView = contentView.findViewById(R.id.tu);
            TextView pathTextView = contentView.findViewById(R.id.tt);

            String message;
            // On success the message uses the backed-up count. On failure it uses the number that
            // failed: total 5 with 3 backed up gives 2.
            if (result) {
                message = getString(R.string.be, backedUpCount);
            } else {
                message = getString(R.string.bb, (totalCount - backedUpCount));
            }
            messageTextView.setText(message);

            // The backup directory path is shown in either case.
            pathTextView.setText(getString(R.string.bd, AppManagerUtils.getBackupDirPath()));

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity())
                    .setTitle(R.string.jy);
            builder.customView = contentView;
            // The single positive button has no listener; pressing it only closes the dialog.
            return builder.setPositiveButton(R.string.rs, (DialogInterface.OnClickListener) null)
                    .create();
        }
    }

    /**
     * 备份确认提示框
     */
    public static final class BackupConfirmDialog extends BaseDialogFragment {
        /**
         * Only the count is stored; the packages to back up are read from the activity's selection
         * when the user confirms.
         */
        public static BackupConfirmDialog newInstance(int backupCount) {
            BackupConfirmDialog dialog = new BackupConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("BACKUP_APPS_COUNT", backupCount);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            Activity activity = getActivity();
            // The confirm dialog needs both a host activity and arguments; if either is missing,
            // the fallback dialog is returned.
            if (activity != null && arguments != null) {
                int backupCount = arguments.getInt("BACKUP_APPS_COUNT");
                String message = getString(R.string.im, backupCount);
                BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity()).setTitle(R.string.ba);
                builder.message = message;
                return builder.setPositiveButton(R.string.ba, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The activity is looked up again at click time and checked to be an
                        // AppManagerActivity before its selection and presenter are used.
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof AppManagerActivity)) {
                            return;
                        }
                        AppManagerActivity appManagerActivity = (AppManagerActivity) activity;
                        Set<String> selectedPackages = appManagerActivity.selectedPackages;
                        LOG.info("backup selectedPackages: " + (selectedPackages != null ? selectedPackages.size() : 0));
                        // The activity's current selection set is passed to the presenter, so
                        // selections changed after the dialog opened are included.
                        if (selectedPackages != null) {
                            appManagerActivity.presenterDelegate.getPresenter().backupApps(selectedPackages);
                        }
                    }
                }).setNegativeButton(R.string.co, null)
                        .create();
            }
            return createFallbackDialog();
        }
    }

    /**
     * 卸载确认提示框
     */
    public static final class UninstallConfirmDialog extends BaseDialogFragment {
        /**
         * The count and the byte total computed by the uninstall button go into the arguments, and
         * the message is built from them.
         */
        public static UninstallConfirmDialog newInstance(int uninstallCount, long releaseSpace) {
            UninstallConfirmDialog dialog = new UninstallConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("UNINSTALL_APPS_COUNT", uninstallCount);
            bundle.putLong("FREE_UP_SPACE_SIZE", releaseSpace);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle arguments = getArguments();
            Activity activity = getActivity();
            if (activity != null && arguments != null) {
                int uninstallCount = arguments.getInt("UNINSTALL_APPS_COUNT");
                long freeUpSpaceSize = arguments.getLong("FREE_UP_SPACE_SIZE");
                CharSequence message;
                // The space line is added only when the total is positive. The two strings are
                // joined and parsed as HTML, so markup in them is rendered. With a zero total only
                // the plain count message is shown.
                if (freeUpSpaceSize > 0) {
                    String countStr = getString(R.string.jp, uninstallCount);
                    String spaceStr = getString(R.string.y6, SizeFormatter.formatSize(freeUpSpaceSize));
                    message = Html.fromHtml(countStr + spaceStr);
                } else {
                    message = getString(R.string.jp, uninstallCount);
                }
                BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity())
                        .setTitle(R.string.a1r);
                builder.message = message;
                return builder.setPositiveButton(R.string.a1r, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // As in the backup confirm, the activity is checked at click time and its
                        // current selection set is handed to the presenter for uninstall.
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof AppManagerActivity)) {
                            return;
                        }
                        AppManagerActivity appManagerActivity = (AppManagerActivity) activity;
                        Set<String> selectedPackages = appManagerActivity.selectedPackages;
                        LOG.info("uninstall selectedPackages: " + (selectedPackages != null ? selectedPackages.size() : 0));
                        if (selectedPackages != null) {
                            appManagerActivity.presenterDelegate.getPresenter().uninstallApps(selectedPackages);
                        }
                    }
                }).setNegativeButton(R.string.co, null)
                        .create();
            }
            // Reached when the activity or the arguments are missing; returns the base class's
            // fallback dialog.
            return createFallbackDialog();
        }
    }
}
