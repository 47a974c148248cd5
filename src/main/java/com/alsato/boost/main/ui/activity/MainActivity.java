/*
 * Hosts the app's three-tab home screen and decides, on each fresh launch, which extra screen or
 * dialog to open first. onCreate routes a launching intent action to a feature screen, or else
 * picks at most one launch prompt by the stored launch count, then offers an app update and starts
 * license and permission helpers. handleIntentAction is also reached through onNewIntent, and the
 * presenter calls back through the BoostViewContract methods. The back key needs a double press,
 * and a static flag limits the exit reminder dialog to one showing per process. The ad presenter
 * field is shared with the exit dialog, which replaces it, and onDestroy releases it.
 */
package com.alsato.boost.main.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.antivirus.config.AntivirusConfig;
import com.alsato.boost.antivirus.ui.activity.AntivirusMainActivity;
import com.alsato.boost.appdiary.settings.AppDiarySettings;
import com.alsato.boost.appdiary.ui.activity.AppDiaryActivity;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.batterysaver.business.BatterySaverSettings;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.core.CallAssistantConfig;
import com.alsato.boost.callassistant.ui.activity.CallAssistantMainActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeBoostActivity;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.cpucooler.CpuCoolerSettings;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.gameboost.GameBoostHelper;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.main.ui.contract.BoostContract;
import com.alsato.boost.main.ui.advanced.AdvancedFragment;
import com.alsato.boost.main.ui.advanced.EntryFragment;
import com.alsato.boost.main.ui.advanced.MoreFragment;
import com.alsato.boost.main.ui.presenter.MainPresenter;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.shortcutboost.shortcut.ShortcutCreator;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.appupdate.BaseUpdateDialogFragment;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.activity.tabactivity.BaseTabActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.util.FileHelper;
import com.welvelix.license.core.LicenseController;
import com.welvelix.license.core.LicenseLocalStore;
import com.welvelix.license.check.LicenseChecker;
import com.welvelix.license.ui.LicenseCheckHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The presenter binding means getPresenter() returns a MainPresenter, which drives the onBoost
 * callbacks and refreshData below.
 */
@PresenterBinding(value = MainPresenter.class)
public class MainActivity extends BaseTabActivity<BoostContract.BoostPresenterContract>
        implements BoostContract.BoostViewContract {
    /**
     * These public static names label the three tabs built in getTabs; they are plain mutable
     * fields, so any code that changes them before the tabs are built changes the labels.
     */
    public static String entryTabName = "Entry";
    public static String advancedTabName = "Advanced";
    public static String moreTabName = "More";
    static final Logger2 LOG = Logger2.createLogger(MainActivity.class);
    /**
     * Static rather than per instance, so once any instance shows an exit reminder, later
     * MainActivity instances in the same process skip it until the process restarts.
     */
    private static boolean firstTimeShowExitReminder = true;
    /**
     * Shared with ExitReminderDialogFragment, which destroys any previous presenter and stores a
     * new native ad here; onDestroy destroys it and sets it to null.
     */
    NativeAndBannerPresenter adPresenter;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the call assistant dialog
     * reaches into it to request permissions.
     */
    private RuntimePermissionHelper runtimePermissionHelper;
    /**
     * Created in onCreate and used by onStart and onStop, so onStart depends on onCreate having
     * run first.
     */
    private LicenseCheckHelper licensePresenter;
    /**
     * Elapsed-realtime time of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private long lastBackPressTime = 0;

    /**
     * Presenter callback for the start of a boost: it opens EnableFeaturesActivity on top of this
     * screen.
     */
    @Override
    public final void onBoostStart() {
        startActivity(new Intent(this, EnableFeaturesActivity.class));
    }

    /**
     * Presenter callback for the end of a boost: it asks the presenter to reload its data so the
     * tabs show fresh values.
     */
    @Override
    public final void onBoostFinish() {
        getPresenter().refreshData();
    }

    /**
     * Shows NoPkgDialogFragment with the given code; its onStop finishes the activity and ends the
     * process, so this call closes the app once the dialog stops.
     */
    @Override
    public final void showBoostProgress(int code) {
        NoPkgDialogFragment.newInstance(code).showSafely(this, "NOPkgDialogFragment");
    }

    /**
     * The base tab activity reads this configuration to build the layout, tab strip and view pager
     * from the returned resource ids.
     */
    @Override
    public final BaseTabActivity.TabConfig createTabConfig() {
        return new BaseTabActivity.TabConfig() {
            @Override
            public final int getLayoutResId() {
                return R.layout.bp;
            }

            @Override
            public final int getTabLayoutId() {
                return R.id.a0e;
            }

            @Override
            public final int getViewPagerId() {
                return R.id.sn;
            }

            // Index 0 opens on the first entry of getTabs, the Entry tab.
            @Override
            public final int getDefaultTabIndex() {
                return 0;
            }

            @Override
            public final boolean isSwipeEnabled() {
                return false;
            }

            // With three tabs, a limit of 3 keeps every tab fragment alive when moving between
            // tabs, which matters because swiping is disabled and tabs change only by tapping.
            @Override
            public final int getOffscreenPageLimit() {
                return 3;
            }

            @Override
            public final boolean isTabIconVisible() {
                return true;
            }

            @Override
            public final boolean isTabTitleVisible() {
                return false;
            }

            @Override
            public final boolean isTitleBarVisible() {
                return false;
            }

            // The list order is the tab order and matches the default index above: Entry at 0,
            // Advanced at 1, More at 2.
            @Override
            public final List<BaseTabActivity.TabInfo> getTabs() {
                List<BaseTabActivity.TabInfo> list = new ArrayList<>(3);
                list.add(new BaseTabActivity.TabInfo(entryTabName, EntryFragment.getTabIcon(), EntryFragment.class));
                list.add(new BaseTabActivity.TabInfo(advancedTabName, AdvancedFragment.getTabIcon(), AdvancedFragment.class));
                list.add(new BaseTabActivity.TabInfo(moreTabName, MoreFragment.getTabIcon(), MoreFragment.class));
                return list;
            }
        };
    }

    /**
     * Order matters here: the launch intent is handled first, so a jump to a feature screen
     * suppresses the launch prompts, the O+ shortcut and the entry interstitial load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Becomes true only when the launch intent carries a recognised action and a feature
        // screen was started.
        boolean shouldJumpToOtherActivity = false;
        ShortcutCreator shortcutCreator = new ShortcutCreator(this);
        // Below Android O the legacy shortcut is added on every creation that needs one, including
        // recreation from saved state; on O and later it waits for the check after the prompts.
        if (shortcutCreator.needsShortcut() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ShortcutCreator.addLegacyShortcut(this);
            AppPrefs.setHasTriedToAddShortcut(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Needed so the window draws its own status bar background. setBoostListener
            // depends on this flag.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // savedInstanceState is null only on a real launch, not on recreation after rotation or
        // process death, so launch counting, prompts and update checks run once per launch.
        if (savedInstanceState == null) {
            // First launched

            if (this.getIntent() != null) {
                shouldJumpToOtherActivity = handleIntentAction(this.getIntent());
            }

            // The count is read before it is incremented, so the first launch sees 0; the third
            // launch sees 2 and can reach the notification clean branch, and the sixth sees 5 and
            // can reach the other branches.
            int launchTimes = AppPrefs.getLaunchTimes(this);
            AppPrefs.setLaunchTimes(this, launchTimes + 1);

            // Records whether another part of the app is already jumping elsewhere, which also
            // blocks the O+ shortcut below.
            boolean hasOtherJumps = false;
            if (!shouldJumpToOtherActivity) {
                hasOtherJumps = MainPageHelper.getInstance().isHandlingJump();

                if (!hasOtherJumps) {
                    // The branches form one else-if chain, so each launch opens at most one
                    // prompt, tried in this order: remove-ads suggestion, notification clean
                    // guide, app lock, call assistant dialog.
                    if (launchTimes >= 5 && AppPrefs.shouldShowSuggestRemoveAds(this) && !AdConfigStrings.isProLicense(this)
                            && BoostSettings.isRemoveAdsEnabled(this)) {
                        startActivity(new Intent(this, SuggestRemoveAdsActivity.class));
                    } else if (launchTimes >= 2 && NotificationCleanPrefs.shouldGuideOnLaunch(this)
                            // Notification clean is off or lacks permission
                            && (!NotificationCleanPrefs.isEnabled(NotificationCleanNotifier.getInstance(this).context)
                            || !PermissionGuideHelper.isNotificationPermissionGranted(this))) {
                        // The guide flag is cleared right after opening, so the notification clean
                        // screen opens automatically at most once while the flag stays false.
                        startActivity(new Intent(this, NotificationCleanMainActivity.class));
                        NotificationCleanPrefs.setShouldGuideOnLaunch(this, false);
                        EnterEventLogger.logEnter("notification_cleaner", "AutoJumpFromManUI");
                    } else if (launchTimes >= 5 && !AppPrefs.hasShownApplockPrompt(this)
                            && !AppLockConfig.isEnabled(this)) {
                        // From the 5th launch on, open app lock if it is not enabled
                        AppLockController.getInstance((Context) this);
                        AppLockController.openAppLock(this);
                        AppPrefs.setHasShownApplockPrompt(this);
                        EnterEventLogger.logEnter("app_lock", "AutoJumpFromManUI");
                    } else if (launchTimes >= 5) {
                        BlackWhiteListManager.getInstance(this);
                        if (BlackWhiteListManager.isCallAssistantSupported()) {
                            if (AppPrefs.hasShownCallAssistantDialog(this)) {
                                LOG.debug("has shown call assistant dialog before");
                            } else {
                                if (!CallAssistantConfig.isEnabled(this)) {
                                    LOG.debug("show call assistant dialog coz not enabled");
                                    showSuggestCallAssistantDialog();
                                } else if (!BlackWhiteListManager.getInstance(this).hasRequiredPermissions()) {
                                    LOG.debug("show call assistant dialog coz no permissions");
                                    showSuggestCallAssistantDialog();
                                }
                            }
                        }
                    }
                }
            }

            // On O and later the shortcut is added only when the launch leads nowhere else, so its
            // system prompt does not compete with another screen opening.
            if (shortcutCreator.needsShortcut() && !shouldJumpToOtherActivity && !hasOtherJumps
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutCreator.addCompatShortcut(this);
                AppPrefs.setHasTriedToAddShortcut(this);
            }

            // Both update steps use the UpdateController singleton; updateDialogShown makes the
            // daily online check wait whenever the stored download was already offered.
            UpdateController updateController = UpdateController.getInstance();
            boolean updateDialogShown = false;

            // Offer an already downloaded update apk
            UpdateController downloadedApkController = UpdateController.getInstance();
            // Precondition: UpdateController must be initialised with a version provider before
            // this activity is created, otherwise onCreate throws IllegalStateException.
            if (!isFinishing()) {
                if (downloadedApkController.appVersionProvider == null) {
                    throw new IllegalStateException("Not inited");
                }
                // A missing path, a missing file or a stored version not above the installed one
                // all reset the stored update info, so a stale download is not offered again.
                String apkFilePath = downloadedApkController.configProxy.getString(this, "DownloadedApkFilePath", null);
                if (TextUtils.isEmpty(apkFilePath)) {
                    UpdateController.LOG.info("No DownloadedApkFilePath, reset update info.");
                    UpdateController.resetUpdateInfo(this, downloadedApkController.configProxy);
                } else if (!new File(apkFilePath).exists()) {
                    UpdateController.LOG.info("DownloadedApkFile does not exist, reset update info, DownloadedApkFilePath="
                            + apkFilePath);
                    UpdateController.resetUpdateInfo(this, downloadedApkController.configProxy);
                } else {
                    long downloadedVersionCode = downloadedApkController.configProxy.getLong(this,
                            "DownloadedApkVersionCode", 0L);
                    int currentVersionCode = downloadedApkController.appVersionProvider.getVersionCode();
                    // Example: a downloaded version code of 120 against an installed 120 is not
                    // newer and is reset; 121 against 120 builds a dialog that installs the stored
                    // file.
                    if (downloadedVersionCode <= currentVersionCode) {
                        UpdateController.LOG.info("DownloadedApk version is not bigger than current version, downloadedApkVersionCode="
                                + downloadedVersionCode + ", currentVersionCode=" + currentVersionCode);
                        UpdateController.resetUpdateInfo(this, downloadedApkController.configProxy);
                    } else {
                        UpdateController.LOG.info("DownloadedApk for update is available, " + currentVersionCode + " -> "
                                + downloadedVersionCode);
                        // The version info is rebuilt from stored values in background-download
                        // mode, with the stored file path so the dialog can install without
                        // downloading.
                        UpdateController.VersionInfo versionInfo = new UpdateController.VersionInfo();
                        versionInfo.updateMode = UpdateController.UpdateMode.DownloadBackground;
                        versionInfo.versionName = downloadedApkController.configProxy.getString(this,
                                "DownloadedApkVersionName", null);
                        versionInfo.minSkippableVersionCode = downloadedApkController.configProxy.getLong(this,
                                "DownloadedApkMinSkippableVersionCode", 0L);
                        String description = downloadedApkController.configProxy.getString(this,
                                "DownloadedApkVersionDescription", null);
                        if (description != null) {
                            // The stored description keeps its lines joined by a pipe; for example
                            // "Fix a|Add b" becomes the two lines "Fix a" and "Add b".
                            versionInfo.descriptions = description.split("\\|");
                        }
                        versionInfo.apkFilePath = apkFilePath;
                        BaseUpdateDialogFragment.newInstance(versionInfo)
                                .show(getSupportFragmentManager(), "UpdateDialogFragment");
                        updateDialogShown = true;
                    }
                }
            }

            // Check for a new version at most once a day
            if (!updateDialogShown) {
                // 86400000 ms is 24 hours; the check time is saved before the fetch, so a fetch
                // that returns null still waits a full day before the next try.
                if (System.currentTimeMillis()
                        - updateController.configProxy.getLong(this, "LastUpdateCheckTimeInLocal", 0L) > 86400000L) {
                    updateController.configProxy.putLong(this, "LastUpdateCheckTimeInLocal", System.currentTimeMillis());
                    UpdateController checkController = UpdateController.getInstance();
                    if (!isFinishing()) {
                        if (checkController.appVersionProvider == null) {
                            throw new IllegalStateException("Not inited");
                        }
                        Context applicationContext = getApplicationContext();
                        int currentVersionCode = checkController.appVersionProvider.getVersionCode();
                        UpdateController.LOG.debug("Check new version. Current version: " + currentVersionCode);
                        // A null result ends the check silently; otherwise the version must be
                        // above the installed one and above any version the user skipped before a
                        // dialog or download happens.
                        UpdateController.VersionInfo versionInfo = UpdateController.fetchLatestVersionInfo();
                        if (versionInfo != null) {
                            UpdateController.LOG.debug("Version from GTM: " + versionInfo.versionCode);
                            if (versionInfo.versionCode <= currentVersionCode) {
                                UpdateController.LOG.debug("No new version found");
                            } else {
                                long skippedVersionCode = checkController.configProxy.getLong(applicationContext,
                                        "SkippedLatestVersionCode", 0L);
                                // Example: with version 130 skipped, a fetched 130 is ignored
                                // while 131 continues.
                                if (versionInfo.versionCode <= skippedVersionCode) {
                                    UpdateController.LOG.info("Version is skipped, skipped version code="
                                            + skippedVersionCode);
                                } else {
                                    UpdateController.LOG.info("Got new version from GTM, " + versionInfo.versionCode + "-"
                                            + versionInfo.versionName);
                                    // OpenUrl and DownloadForeground discard any stored download
                                    // and delete the apk folder before showing the dialog;
                                    // DownloadBackground reuses or starts a background download;
                                    // any other mode only logs an error.
                                    if (versionInfo.updateMode != UpdateController.UpdateMode.OpenUrl
                                            && versionInfo.updateMode != UpdateController.UpdateMode.DownloadForeground) {
                                        if (versionInfo.updateMode == UpdateController.UpdateMode.DownloadBackground) {
                                            String apkFilePath = checkController.configProxy.getString(this,
                                                    "DownloadedApkFilePath", null);
                                            // An existing file is offered only when its stored
                                            // version code equals the fetched one; when it
                                            // differs, nothing is shown or downloaded in this
                                            // pass.
                                            if (!TextUtils.isEmpty(apkFilePath) && new File(apkFilePath).exists()) {
                                                if (checkController.configProxy.getLong(this, "DownloadedApkVersionCode", 0L)
                                                        == versionInfo.versionCode) {
                                                    UpdateController.LOG.info("Apk of this version has already been downloaded, ask user to install it directly.");
                                                    versionInfo.apkFilePath = apkFilePath;
                                                    BaseUpdateDialogFragment.newInstance(versionInfo)
                                                            .show(getSupportFragmentManager(), "UpdateDialogFragment");
                                                }
                                            } else {
                                                UpdateController.downloadApkInBackground(this, versionInfo);
                                            }
                                        } else {
                                            UpdateController.LOG.error("Should not be here!");
                                        }
                                    } else {
                                        UpdateController.resetUpdateInfo(applicationContext, checkController.configProxy);
                                        FileHelper.delete(new File(UpdateController.getApkDownloadDirPath(applicationContext)));
                                        BaseUpdateDialogFragment.newInstance(versionInfo)
                                                .show(getSupportFragmentManager(), "UpdateDialogFragment");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    UpdateController.LOG.debug("Cancel check version, less than one day");
                }
            }
        }

        // The helper's checker is taken from the LicenseChecker singleton; purchases are queried
        // first, and the license check runs only when the local store reports true.
        this.licensePresenter = new LicenseCheckHelper(this);
        LicenseCheckHelper licenseHelper = this.licensePresenter;
        licenseHelper.checker = LicenseChecker.getInstance(licenseHelper.activity);
        licenseHelper.checker.queryPurchases();
        LicenseLocalStore.checkLicenseState(licenseHelper.activity);
        if (LicenseLocalStore.checkLicenseState(licenseHelper.activity)) {
            licenseHelper.checker.checkLicenseIfNeeded();
        }
        // handle runtime permission
        this.runtimePermissionHelper = new RuntimePermissionHelper(this, R.string.zu);
        this.runtimePermissionHelper.register();

        // The entry interstitial is loaded only on launches that stay on this screen;
        // onBackPressed later checks whether it loaded before starting ExitingActivity.
        if (!shouldJumpToOtherActivity) {
            MvpAdManager.loadInterstitialAd(this, "MainEnterInterstitial");
        }

        if (GameBoostHelper.isGameBoostEnabled(this)) {
            MainPageHelper.getInstance().onGameBoostEnabled();
        }
    }

    /**
     * A nonzero downgrade reason from the license controller shows the downgrade dialog each time
     * the screen starts, before the license helper subscribes to EventBus.
     */
    @Override
    public void onStart() {
        super.onStart();
        LicenseCheckHelper licenseHelper = this.licensePresenter;
        int licenseState = LicenseController.getInstance(licenseHelper.activity).getDowngradeReason();
        if (licenseState != 0) {
            licenseHelper.showDowngradedDialog(licenseState);
        }
        // Paired with the unregister in onStop, so the license helper receives events only while
        // this screen is visible.
        EventBus.getDefault().register(this.licensePresenter);
    }

    /**
     * The saved flag mirrors the static exit reminder state at save time.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putBoolean("FIRST_TIME_SHOW_EXIT_REMINDER", firstTimeShowExitReminder);

        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionGuideHelper.openGuideSettings(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this.licensePresenter);
        super.onStop();
    }

    /**
     * Releases what onCreate and the exit dialog set up: the permission helper registration and
     * any native ad presenter, cleared to null so a late ad callback sees no presenter.
     */
    @Override
    public void onDestroy() {
        this.runtimePermissionHelper.unregister();
        PermissionGuideHelper.openGuideSettings(this);
        if (this.adPresenter != null) {
            this.adPresenter.destroy(this);
            this.adPresenter = null;
        }
        super.onDestroy();
    }

    /**
     * Intents delivered to an existing instance are routed the same way as the launch intent; the
     * returned jump flag is not used here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.debug("==> onNewIntent");
        handleIntentAction(intent);
    }

    /**
     * Actions match case-insensitively and each known action opens its feature screen; the
     * returned true tells onCreate to skip prompts, the O+ shortcut and the interstitial load.
     */
    private boolean handleIntentAction(Intent intent) {
        boolean shouldJumpToOtherActivity = false;
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            LOG.debug("action: " + action);
            // Stays null for unknown actions, so those open nothing and log no entry event.
            String eventId = null;
            if ("action_jump_feature_page_junk_clean".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, ScanJunkActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "junk_clean";
            } else if ("action_jump_feature_page_phone_booster".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, ScanMemoryActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "memory_boost";
            } else if ("action_jump_feature_page_cpu_cooler".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, CpuCoolerActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "cpu_cooler";
            } else if ("action_jump_feature_page_notification_clean".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, NotificationCleanMainActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "notification_cleaner";
            } else if ("action_jump_feature_page_network_analysis".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, NetworkAnalysisMainActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "network_analysis";
            } else if ("action_jump_feature_page_battery_saver".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, BatterySaverLandingActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "battery_saver";

            } else if ("action_jump_feature_page_applock".equalsIgnoreCase(action)) {
                AppLockController.getInstance((Context) this);
                AppLockController.openAppLock(this);
                shouldJumpToOtherActivity = true;
                eventId = "app_lock";
            } else if ("action_jump_feature_page_toolbar_setting".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, ToolbarSettingActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "toolbar_setting";
            } else if ("action_jump_feature_page_game_boost".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, GameBoostMainActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "game_boost";
            } else if ("action_jump_feature_page_clean_memory".equalsIgnoreCase(action)) {
                // Clean memory starts through its own static helper instead of a plain intent.
                CleanMemoryActivity.start(this, null, true);
                shouldJumpToOtherActivity = true;
                eventId = "clean_memory";
            } else if ("action_jump_feature_page_charge_boost".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, ChargeBoostActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "charge_boost";
            } else if ("action_jump_feature_page_similar_photo".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, SimilarPhotoMainActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "similar_photos";
            } else if ("action_jump_feature_page_app_diary".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, AppDiaryActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "app_diary";
                // Opening the app diary also stores today's day of year, for example 45 on the
                // 14th of February.
                AppDiarySettings.setLastReportDayOfYear(this, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            } else if ("action_jump_feature_page_call_assistant".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, CallAssistantMainActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "call_assistant";
            } else if ("action_jump_feature_page_call_block_history".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, CallAssistantMainActivity.class);
                intent0.setAction("action_jump_feature_page_block_history");
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "call_assistant";
            } else if ("action_jump_feature_page_clip_board".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, ClipboardManagerActivity.class);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "clip_board";
            } else if ("action_jump_feature_page_antivirus".equalsIgnoreCase(action)) {
                Intent intent0 = new Intent(this, AntivirusMainActivity.class);
                intent0.putExtra("from_notification", true);
                startActivity(intent0);
                shouldJumpToOtherActivity = true;
                eventId = "antivirus";
            }

            // The entry log uses the intent's source extra, which may be null when the sender set
            // none.
            if (!TextUtils.isEmpty(eventId)) {
                EnterEventLogger.logEnter(eventId, intent.getStringExtra("source"));
            }
        }
        return shouldJumpToOtherActivity;
    }

    /**
     * Exit needs two presses within 3 seconds, and even then the first unused feature may be
     * offered in a reminder dialog instead of closing.
     */
    @Override
    public void onBackPressed() {
        // Example: a press at elapsed time 10000 ms shows the toast and stores 10000; a second
        // press at 11500 ms is 1500 ms later, not over 3000, and goes on to the reminder logic.
        if (SystemClock.elapsedRealtime() - lastBackPressTime > 3000) {
            Toast.makeText(this, R.string.yn, Toast.LENGTH_SHORT).show();
            lastBackPressTime = SystemClock.elapsedRealtime();
            return;
        }

        // Remind at most once per round, of the first feature unused for 48 hours
        boolean shouldRealFinish = true;
        if (!firstTimeShowExitReminder) {
            LOG.debug("Has shown exit reminder in this round");
        } else {
            long now = System.currentTimeMillis();
            long lastJunkCleanTime = JunkCleanSettings.getLastCleanTime(this);
            // 172800000 ms is 48 hours; a stored time in the future or no use within 48 hours
            // triggers the reminder, and a stored 0 always gives a gap far above 48 hours.
            if (now <= lastJunkCleanTime || now - lastJunkCleanTime >= 172800000L) {
                shouldRealFinish = false;
                ExitReminderDialogFragment.newInstance(ExitReminderDialogFragment.EXIT_REMINDER_TYPE_JUNK_CLEAN).showSafely(this,
                        "ExitReminderDialogFragment");
                firstTimeShowExitReminder = false;
            } else {
                // The features are checked in the order junk clean, antivirus, battery saver, CPU
                // cooler, and the first one due is the one shown.
                LOG.debug("No need to remind JunkClean");
                long lastAntivirusTime = AntivirusConfig.getLastScanTime(this);
                if (now <= lastAntivirusTime || now - lastAntivirusTime >= 172800000L) {
                    shouldRealFinish = false;
                    ExitReminderDialogFragment.newInstance(ExitReminderDialogFragment.EXIT_REMINDER_TYPE_ANTIVIRUS).showSafely(this,
                            "ExitReminderDialogFragment");
                    firstTimeShowExitReminder = false;
                } else {
                    LOG.debug("No need to remind Antivirus");
                    long lastBatterySaverTime = BatterySaverSettings.getLastSaveTime(this);
                    if (now <= lastBatterySaverTime || now - lastBatterySaverTime >= 172800000L) {
                        shouldRealFinish = false;
                        ExitReminderDialogFragment.newInstance(ExitReminderDialogFragment.EXIT_REMINDER_TYPE_BATTERY_SAVER).showSafely(this,
                                "ExitReminderDialogFragment");
                        firstTimeShowExitReminder = false;
                    } else {
                        LOG.debug("No need to remind BatterySaver");
                        long lastCpuCoolerTime = CpuCoolerSettings.getLastEnterTime(this);
                        if (now <= lastCpuCoolerTime || now - lastCpuCoolerTime >= 172800000L) {
                            shouldRealFinish = false;
                            ExitReminderDialogFragment.newInstance(ExitReminderDialogFragment.EXIT_REMINDER_TYPE_CPU_COOLER).showSafely(this,
                                    "ExitReminderDialogFragment");
                            firstTimeShowExitReminder = false;
                        } else {
                            LOG.debug("No need to remind CpuCooler");
                        }
                    }
                }
            }
        }

        // Reached when no reminder was shown this time; if the entry interstitial finished
        // loading, ExitingActivity is started before this screen finishes.
        if (shouldRealFinish) {
            if (MvpAdManager.isInterstitialAdLoaded(this, "MainEnterInterstitial")) {
                ExitingActivity.start(this);
            }
            super.finish();
        }
    }

    /**
     * Colours the status bar with the scheme's first colour on Lollipop and later; older versions
     * keep their default bar.
     */
    @Override
    public final void setBoostListener(MemoryColorManager.ColorScheme colorScheme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(colorScheme.colorOne);
        }
    }

    /**
     * Called from onCreate when the call assistant is supported but off or lacking permissions;
     * the dialog marks itself shown when it builds.
     */
    public final void showSuggestCallAssistantDialog() {
        SuggestCallAssistantDialogFragment.newInstance().showSafely(this, "showSuggestCallAssistantDialog");
    }

    /**
     * Lets the presenter reach a Context through the view contract; it is this activity itself.
     */
    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Non-cancelable dialog shown on exit that suggests one feature, given by the type argument,
     * with a native ad below it; one button opens the feature and the other exits.
     */
    public static final class ExitReminderDialogFragment extends BaseDialogFragment<MainActivity> {
        static final int EXIT_REMINDER_TYPE_BATTERY_SAVER = 1;
        static final int EXIT_REMINDER_TYPE_CPU_COOLER = 2;
        static final int EXIT_REMINDER_TYPE_JUNK_CLEAN = 3;
        static final int EXIT_REMINDER_TYPE_ANTIVIRUS = 4;

        /**
         * The type travels in the arguments bundle, so it survives recreation of the fragment;
         * setCancelable(false) keeps outside taps from closing the dialog.
         */
        public static ExitReminderDialogFragment newInstance(int exitReminderType) {
            ExitReminderDialogFragment instance = new ExitReminderDialogFragment();
            Bundle args = new Bundle();
            args.putInt("exit_reminder_type", exitReminderType);
            instance.setCancelable(false);
            instance.setArguments(args);
            return instance;
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            @SuppressLint("InflateParams") final View rootView = View.inflate(getContext(), R.layout.dh, null);
            final LinearLayout adLayout = rootView.findViewById(R.id.k9);

            // Any previous presenter on the activity is destroyed before a new one is stored, so
            // only one exit dialog ad is held at a time.
            final MainActivity activity = (MainActivity) getActivity();
            if (activity.adPresenter != null) {
                activity.adPresenter.destroy(activity);
            }
            adLayout.setBackgroundColor(Color.WHITE);
            activity.adPresenter = MvpAdManager.getNativeAd(activity, "AppExitDialog");
            if (activity.adPresenter == null) {
                LOG.error("Create AdPresenter from AD_PRESENTER_APP_EXIT_DIALOG is null");
            } else {
                // The callback is set before loadAd so a quick load still reaches it.
                activity.adPresenter.callback = new AdPresenterListener() {
                    @Override
                    public void onAdError() {
                        LOG.error("onAdError");
                    }

                    @Override
                    public void onAdLoaded(String type) {
                        // A load that completes while the activity is finishing, or after
                        // onDestroy cleared the presenter, is dropped without touching the views.
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (activity.adPresenter != null) {
                            adLayout.setVisibility(View.VISIBLE);
                            if ("Native".equals(type)) {
                                adLayout.setBackgroundColor(Color.WHITE);
                            }
                            activity.adPresenter.showAd(activity, adLayout);
                        } else {
                            LOG.debug("mAdPresenter is null");
                        }
                    }
                };
                activity.adPresenter.loadAd(activity);
            }

            // The back key is consumed here: it plays the out animation on the content and returns
            // true, so the dialog itself stays open.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.a6);
                        rootView.startAnimation(outAnim);
                        return true;
                    }
                    return false;
                }
            });

            assert getArguments() != null;
            // The type selects the analytics event, icon, description and the feature name
            // inserted into a shared title format.
            final int reminderType = getArguments().getInt("exit_reminder_type");
            int iconResId = 0;
            int descriptionResId = 0;
            String title = null;

            if (reminderType == EXIT_REMINDER_TYPE_BATTERY_SAVER) {
                AnalyticsTracker.getInstance().sendEvent("show_exit_reminder_battery_saver", null);
                iconResId = R.drawable.ho;
                descriptionResId = R.string.ih;
                title = getString(R.string.jw, getString(R.string.z9));
            } else if (reminderType == EXIT_REMINDER_TYPE_CPU_COOLER) {
                AnalyticsTracker.getInstance().sendEvent("show_exit_reminder_cpu_cooler", null);
                iconResId = R.drawable.hp;
                descriptionResId = R.string.ii;
                title = getString(R.string.jw, getString(R.string.zh));
            } else if (reminderType == EXIT_REMINDER_TYPE_JUNK_CLEAN) {
                AnalyticsTracker.getInstance().sendEvent("show_exit_reminder_junk_clean", null);
                iconResId = R.drawable.hq;
                descriptionResId = R.string.ij;
                title = getString(R.string.jw, getString(R.string.zx));
            } else if (reminderType == EXIT_REMINDER_TYPE_ANTIVIRUS) {
                AnalyticsTracker.getInstance().sendEvent("show_exit_reminder_antivirus", null);
                iconResId = R.drawable.hn;
                descriptionResId = R.string.ig;
                title = getString(R.string.jw, getString(R.string.z3));
            }

            // Showing the dialog stores the current time and clears the care-time flag; the exit
            // button sets the flag back to true.
            AppPrefs.setShouldCareTimeToShowExitReminder(getActivity(), false);
            AppPrefs.setLastTimeShowExitReminder(getActivity(), System.currentTimeMillis());

            ImageView iconImageView = rootView.findViewById(R.id.i7);

            final TextView exitTextView = rootView.findViewById(R.id.b_);
            final TextView killNowTextView = rootView.findViewById(R.id.c0);
            TextView titleTextView = rootView.findViewById(R.id.y5);
            TextView descriptionTextView = rootView.findViewById(R.id.y6);

            iconImageView.setImageResource(iconResId);
            titleTextView.setText(title);
            descriptionTextView.setText(getString(descriptionResId));

            // Dismisses the dialog, then sends the try event and opens the screen for the shown
            // feature type; the activity stays open.
            killNowTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely(getActivity());
                    MainActivity activity = (MainActivity) getActivity();
                    if (reminderType == EXIT_REMINDER_TYPE_BATTERY_SAVER) {
                        AnalyticsTracker.getInstance().sendEvent("click_exit_reminder_battery_saver_try", null);
                        activity.startActivity(new Intent(activity, BatterySaverLandingActivity.class));
                    } else if (reminderType == EXIT_REMINDER_TYPE_CPU_COOLER) {
                        AnalyticsTracker.getInstance().sendEvent("click_exit_reminder_cpu_cooler_try", null);
                        activity.startActivity(new Intent(activity, CpuCoolerActivity.class));
                    } else if (reminderType == EXIT_REMINDER_TYPE_JUNK_CLEAN) {
                        AnalyticsTracker.getInstance().sendEvent("click_exit_reminder_junk_clean_try", null);
                        activity.startActivity(new Intent(activity, ScanJunkActivity.class));
                    } else if (reminderType == EXIT_REMINDER_TYPE_ANTIVIRUS) {
                        AnalyticsTracker.getInstance().sendEvent("click_exit_reminder_antivirus_try", null);
                        activity.startActivity(new Intent(activity, AntivirusMainActivity.class));
                    }
                }
            });

            // Dismisses the dialog, sends the exit event for the type, sets the care-time flag and
            // finishes the activity.
            exitTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely(getActivity());
                    MainActivity activity = (MainActivity) getActivity();
                    if (reminderType == EXIT_REMINDER_TYPE_BATTERY_SAVER) {
                        AnalyticsTracker.getInstance().sendEvent("click_exit_reminder_battery_saver_exit", null);
                    } else if (reminderType == EXIT_REMINDER_TYPE_CPU_COOLER) {
                        AnalyticsTracker.getInstance().sendEvent("click_exit_reminder_cpu_cooler_exit", null);
                    } else if (reminderType == EXIT_REMINDER_TYPE_JUNK_CLEAN) {
                        AnalyticsTracker.getInstance().sendEvent("click_exit_reminder_junk_clean_exit", null);
                    }
                    AppPrefs.setShouldCareTimeToShowExitReminder(activity, true);
                    activity.finish();
                }
            });

            return rootView;
        }
    }

    /**
     * Dialog that shows a numeric code and, once stopped, closes the host activity and ends the
     * process.
     */
    public static final class NoPkgDialogFragment extends BaseDialogFragment<MainActivity> {
        public static NoPkgDialogFragment newInstance(int code) {
            NoPkgDialogFragment fragment = new NoPkgDialogFragment();
            Bundle args = new Bundle();
            args.putInt("code", code);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * onStop runs when the dialog's host stops, including after it is closed; the activity is
         * finished when still attached and System.exit(0) then ends the whole process.
         */
        @Override
        public final void onStop() {
            super.onStop();
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }
            System.exit(0);
        }

        /**
         * The code defaults to -1 when the fragment has no arguments, and the message string is
         * formatted with that number.
         */
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            int code = -1;
            Bundle args = getArguments();
            if (args != null) {
                code = args.getInt("code");
            }

            Builder builder = new Builder(getActivity())
                    .setHeadImage(R.drawable.kx)
                    .setTitle(R.string.k9);
            builder.message = this.getString(R.string.jc, code);
            return builder
                    .setPositiveButton(R.string.rs, (DialogInterface.OnClickListener) null)
                    .create();
        }
    }

    /**
     * for suggestion to call assistant
     */
    public static final class SuggestCallAssistantDialogFragment extends BaseDialogFragment<MainActivity> {

        /**
         * Holds no arguments; the dialog's content and actions come entirely from onCreateDialog.
         */
        public static SuggestCallAssistantDialogFragment newInstance() {
            return new SuggestCallAssistantDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            View content = View.inflate(getContext(), R.layout.c_, null);
            // The shown flag is saved as soon as the dialog is built, so together with the check
            // in onCreate the dialog is offered once even if the user just closes it.
            AppPrefs.setHasShownCallAssistantDialog(getContext());
            content.findViewById(R.id.b1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enabling turns the call assistant config on first; the main call assistant
                    // screen opens at once when permissions are already held, or after the request
                    // when all are granted.
                    final MainActivity activity = (MainActivity) getActivity();

                    CallAssistantConfig.enable(activity);
                    BlackWhiteListManager.getInstance(activity);
                    final String[] permissions = BlackWhiteListManager.getRequiredPermissions();

                    if (!activity.runtimePermissionHelper.hasPermissions(permissions)) {
                        // The guide text id is set on the shared helper before the request so the
                        // permission guide shows the call assistant text.
                        activity.runtimePermissionHelper.guideTextResId = R.string.zb;
                        activity.runtimePermissionHelper.requestPermissions(permissions,
                                new RuntimePermissionHelper.PermissionResultCallback() {
                                    @Override
                                    public void onResult(boolean granted) {
                                        if (granted) {
                                            Intent intent = new Intent(activity, CallAssistantMainActivity.class);
                                            activity.startActivity(intent);
                                        }
                                    }
                                });
                    } else {
                        Intent intent = new Intent(activity, CallAssistantMainActivity.class);
                        activity.startActivity(intent);
                    }

                    // The dialog is dismissed right after the request starts, without waiting for
                    // the permission result, which still arrives through the callback.
                    dismissSafely(SuggestCallAssistantDialogFragment.this.getActivity());
                }
            });
            content.findViewById(R.id.hb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely(SuggestCallAssistantDialogFragment.this.getActivity());
                }
            });
            // The builder gets the custom content view, whose two buttons handle enabling and
            // closing.
            Builder builder = new Builder(getActivity());
            // The builder's title area is hidden and only the custom view shows.
            builder.titleVisibility = View.GONE;
            builder.customView = content;
            return builder.create();
        }
    }
}
