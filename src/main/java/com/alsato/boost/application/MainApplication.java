/*
 * Configures the whole app process at startup: logging, crash and exception reporting, the event
 * bus, analytics trackers, in-app billing and remote configuration, and then starts each feature's
 * background monitor or service. attachBaseContext runs first and registers logger classes;
 * onCreate then does process-wide setup, returns early in any secondary process, and in the main
 * process calls initModules before GtmHelper.init, so the GTM and remote-config callbacks always
 * find the modules list filled. Feature singletons are started behind a started flag, a settings
 * check or a permission check, so each one starts at most once. Install attribution is mapped to a
 * label by an Adjust listener and reported through the same analytics tracker that onCreate sets
 * up.
 */
package com.alsato.boost.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.crashlytics.android.Crashlytics;
import com.alsato.boost.AppEventBusIndex;
import com.alsato.boost.R;
import com.alsato.boost.ads.AdPresenterFactory;
import com.alsato.boost.antivirus.core.AntivirusDataHelper;
import com.alsato.boost.antivirus.core.AntivirusSyncReceiver;
import com.alsato.boost.antivirus.ui.activity.AntivirusMainActivity;
import com.alsato.boost.antivirus.ui.activity.RealtimeVirusDetectedActivity;
import com.alsato.boost.antivirus.ui.adapter.AntivirusResultAdapter;
import com.alsato.boost.antivirus.ui.presenter.AntivirusIgnoreListMainPresenter;
import com.alsato.boost.antivirus.ui.presenter.AntivirusMainPresenter;
import com.alsato.boost.appdiary.business.AppDiaryFeature;
import com.alsato.boost.appdiary.settings.AppDiarySettings;
import com.alsato.boost.application.startup.AdInitializer;
import com.alsato.boost.application.startup.AnalyticsInitializer;
import com.alsato.boost.application.startup.Initializer;
import com.alsato.boost.application.startup.LifecycleInitializer;
import com.alsato.boost.application.startup.UpgradeInitializer;
import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.applock.business.AppLockChecker;
import com.alsato.boost.applock.business.AppLockPrefs;
import com.alsato.boost.applock.business.AppLockStateChecker;
import com.alsato.boost.applock.business.AppLockSyncReceiver;
import com.alsato.boost.applock.business.PackageHashHelper;
import com.alsato.boost.applock.business.data.AppLockDatabase;
import com.alsato.boost.applock.business.data.AppLockRecord;
import com.alsato.boost.applock.business.data.AppLockRecordDao;
import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;
import com.alsato.boost.applock.business.lockingscreen.FingerprintActivity;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenController;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenHelper;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenSettings;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.core.AppLockUtils;
import com.alsato.boost.applock.data.AppLockDetector;
import com.alsato.boost.applock.data.AppLockNotifier;
import com.alsato.boost.applock.data.model.AppLockPatternHelper;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.service.CleanLockedAppDBJobIntentService;
import com.alsato.boost.applock.ui.activity.AddAppLockActivity;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.AppLockNavigator;
import com.alsato.boost.applock.ui.activity.AppLockSettingsActivity;
import com.alsato.boost.applock.ui.activity.BaseAppLockActivity;
import com.alsato.boost.applock.ui.activity.BreakInAlertListActivity;
import com.alsato.boost.applock.ui.activity.ChooseLockPatternActivity;
import com.alsato.boost.applock.ui.activity.ChooseLockPinActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;
import com.alsato.boost.applock.ui.adapter.AppLockListPresenter;
import com.alsato.boost.applock.ui.adapter.AppLockSelectionPresenter;
import com.alsato.boost.applock.ui.adapter.AppLockViewContract;
import com.alsato.boost.applock.ui.fragment.AppLockAppListFragment;
import com.alsato.boost.applock.ui.presenter.DisguiseLockPresenter;
import com.alsato.boost.applock.ui.view.LockingView;
import com.alsato.boost.applock.ui.view.PatternLockViewFixed;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.util.AppInfoLoader;
import com.alsato.boost.appmanager.core.AppManagerConfig;
import com.alsato.boost.appmanager.core.AppManagerUtils;
import com.alsato.boost.appmanager.core.AppSizeCache;
import com.alsato.boost.appmanager.core.model.AppListCache;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.fragment.AppManagerEventHandler;
import com.alsato.boost.appmanager.ui.presenter.AppManagerPresenter;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestInternalBoostActivity;
import com.alsato.boost.autoboost.ui.presenter.AutoBoostPresenter;
import com.alsato.boost.batterysaver.core.BatterySaverHelper;
import com.alsato.boost.batterysaver.core.FloatWindowHelper;
import com.alsato.boost.batterysaver.core.HibernateManager;
import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverMainActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.batterysaver.ui.presenter.HibernateAppPresenter;
import com.alsato.boost.batterysaver.util.BatterySaverConfig;
import com.alsato.boost.callassistant.core.CallAssistantConfig;
import com.alsato.boost.callassistant.core.model.CallBlockManager;
import com.alsato.boost.callassistant.service.CallAssistantService;
import com.alsato.boost.callassistant.ui.activity.AddContactNumberActivity;
import com.alsato.boost.callassistant.ui.activity.CallAssistantBaseActivity;
import com.alsato.boost.callassistant.ui.activity.CallBlockHistoryActivity;
import com.alsato.boost.callassistant.ui.activity.CallIdleAlertActivity;
import com.alsato.boost.chargemonitor.battery.BatteryStatusHelper;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.chargemonitor.battery.DebugLogger;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.chargemonitor.ui.presenter.ChargeBoostPresenter;
import com.alsato.boost.chargemonitor.ui.presenter.ChooseRingtonePresenter;
import com.alsato.boost.chargemonitor.receiver.PowerConnectionReceiver;
import com.alsato.boost.clipboardmanager.ClipManager;
import com.alsato.boost.clipboardmanager.core.ClipboardController;
import com.alsato.boost.clipboardmanager.data.ClipboardSettings;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.clipboardmanager.ui.presenter.ClipboardManagerPresenter;
import com.alsato.boost.common.AdjustTracker;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.LicenseConfig;
import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.common.NativeLibHelper;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.StoragePaths;
import com.alsato.boost.common.UserPresentMonitor;
import com.alsato.boost.common.avengine.core.AvEngineHolder;
import com.alsato.boost.common.avengine.core.AvEngineSettings;
import com.alsato.boost.common.avengine.core.data.AvScanListener;
import com.alsato.boost.common.avengine.core.data.AvScanResult;
import com.alsato.boost.common.avengine.core.model.AvEngineWrapper;
import com.alsato.boost.common.data.ScanResultStore;
import com.alsato.boost.common.receiver.BroadcastHelper;
import com.alsato.boost.common.receiver.PackageChangeReceiver;
import com.alsato.boost.common.receiver.ReceiverRegistry;
import com.alsato.boost.common.taskresult.TaskResultFragment;
import com.alsato.boost.common.taskresult.TaskResultParams;
import com.alsato.boost.common.taskresult.view.AdView;
import com.alsato.boost.common.taskresult.view.AppListView;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.common.util.AdConfigLoader;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.utils.LanguageUtils;
import com.alsato.boost.cpucooler.CpuCoolerController;
import com.alsato.boost.cpucooler.core.CpuCoolerManager;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.devicestatus.ui.activity.DeviceStatusActivity;
import com.alsato.boost.gameboost.core.GameBoostIconBuilder;
import com.alsato.boost.gameboost.core.GameBoostSyncReceiver;
import com.alsato.boost.gameboost.ui.activity.AddGameActivity;
import com.alsato.boost.gameboost.ui.activity.GameBoostAnimActivity;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.gameboost.ui.activity.RemoveGameActivity;
import com.alsato.boost.gameboost.ui.adapter.GameAppTouchCallback;
import com.alsato.boost.gameboost.ui.presenter.AddGamePresenter;
import com.alsato.boost.gameboost.ui.presenter.GameBoostMainPresenter;
import com.alsato.boost.gameboost.ui.presenter.RemoveGamePresenter;
import com.alsato.boost.junkclean.core.JunkCleanController;
import com.alsato.boost.junkclean.core.JunkFileCache;
import com.alsato.boost.junkclean.core.JunkFileFilter;
import com.alsato.boost.junkclean.core.JunkPathHelper;
import com.alsato.boost.junkclean.core.JunkScanConfig;
import com.alsato.boost.junkclean.core.JunkScanTask;
import com.alsato.boost.junkclean.core.JunkScanner;
import com.alsato.boost.junkclean.core.JunkSizeCalculator;
import com.alsato.boost.junkclean.core.JunkStatistics;
import com.alsato.boost.junkclean.core.JunkSyncReceiver;
import com.alsato.boost.junkclean.core.data.ResidualFileFilter;
import com.alsato.boost.junkclean.core.data.ResidualFileHelper;
import com.alsato.boost.junkclean.core.data.ResidualFileRecord;
import com.alsato.boost.junkclean.core.data.ResidualFileScanner;
import com.alsato.boost.junkclean.core.model.JunkAppCache;
import com.alsato.boost.junkclean.core.model.JunkCacheDao;
import com.alsato.boost.junkclean.core.model.JunkCacheRecord;
import com.alsato.boost.junkclean.service.CleanPackageToNameDBJobIntentService;
import com.alsato.boost.junkclean.ui.activity.CleanCommonDialogActivity;
import com.alsato.boost.junkclean.ui.activity.CleanJunkActivity;
import com.alsato.boost.junkclean.ui.activity.DeleteApkDialogActivity;
import com.alsato.boost.junkclean.ui.activity.DeleteResidualFilesDialogActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.junkclean.ui.adapter.JunkCleanAdapter;
import com.alsato.boost.junkclean.ui.presenter.JunkCleanDeveloperPresenter;
import com.alsato.boost.junkclean.ui.presenter.ScanJunkPresenter;
import com.alsato.boost.junkclean.util.JunkCleanConfig;
import com.alsato.boost.main.business.MainNavigator;
import com.alsato.boost.main.core.model.MainNavigationConfig;
import com.alsato.boost.main.core.model.MainNavigationHelper;
import com.alsato.boost.main.core.model.MainNavigationItem;
import com.alsato.boost.main.core.model.MainNavigationState;
import com.alsato.boost.main.core.model.MainNavigationTab;
import com.alsato.boost.main.service.AppNotificationListenerService;
import com.alsato.boost.main.service.FCAccessibilityService;
import com.alsato.boost.main.service.FCFirebaseMessagingService;
import com.alsato.boost.main.service.MainService;
import com.alsato.boost.main.ui.activity.ChooseLanguageActivity;
import com.alsato.boost.main.ui.activity.ExitingActivity;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.main.ui.activity.LandingActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.main.ui.activity.NotificationSettingActivity;
import com.alsato.boost.main.ui.activity.PrivacyPolicyActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.activity.SuggestRemoveAdsActivity;
import com.alsato.boost.main.ui.advanced.AdvancedFragment;
import com.alsato.boost.main.ui.presenter.AdvancedPresenter;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.main.ui.presenter.MainPresenter;
import com.alsato.boost.main.ui.presenter.MorePresenter;
import com.alsato.boost.main.ui.presenter.SettingsPresenter;
import com.alsato.boost.networkanalysis.NetworkAnalysisController;
import com.alsato.boost.networkanalysis.core.NetworkAnalysisState;
import com.alsato.boost.networkanalysis.core.NetworkSpeedSampler;
import com.alsato.boost.networkanalysis.core.NetworkTrafficRecord;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.networkanalysis.ui.presenter.NetworkAnalysisMainPresenter;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.core.NotificationCleanSettings;
import com.alsato.boost.notificationclean.core.model.NotificationCleanCache;
import com.alsato.boost.notificationclean.core.model.NotificationCleanFilter;
import com.alsato.boost.notificationclean.core.model.NotificationCleanRecord;
import com.alsato.boost.notificationclean.data.NotificationCleanConfig;
import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.alsato.boost.notificationclean.service.SyncNCConfigJobIntentService;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanSettingActivity;
import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanSettingPresenter;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.core.PhoneBoostState;
import com.alsato.boost.phoneboost.ui.activity.PhoneBoostAddWhiteListActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
import com.alsato.boost.phoneboost.ui.presenter.PhoneBoostAddWhiteListPresenter;
import com.alsato.boost.phoneboost.ui.presenter.PhoneBoostWhiteListMainPresenter;
import com.alsato.boost.phoneboost.ui.presenter.ScanMemoryPresenter;
import com.alsato.boost.securebrowser.service.ClearWebBrowserHistoriesService;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserBookmarkActivity;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserBookmarkPresenter;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserPresenter;
import com.alsato.boost.securebrowser.ui.view.BrowserBottomBar;
import com.alsato.boost.shortcutboost.shortcut.ShortcutCreator;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.alsato.boost.shortcutboost.ui.presenter.ShortcutBoostPresenter;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.alsato.boost.similarphoto.core.SimilarPhotoCache;
import com.alsato.boost.similarphoto.data.SimilarPhotoDetector;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinJobIntentService;
import com.alsato.boost.similarphoto.ui.activity.PhotoRecycleBinActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoImageViewActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.similarphoto.ui.presenter.PhotoRecycleBinPresenter;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;
import com.alsato.boost.toolbar.ToolbarSettings;
import com.alsato.boost.toolbar.business.ToolbarController;
import com.alsato.boost.toolbar.business.flashlight.BaseFlashlight;
import com.alsato.boost.toolbar.business.flashlight.Camera2Flashlight;
import com.alsato.boost.toolbar.business.flashlight.CameraFlashlight;
import com.alsato.boost.toolbar.receiver.RetryStartToolbarReceiver;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.alsato.boost.toolbar.ui.activity.FlashlightActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvelix.common.BaseApplication;
import com.welvelix.common.ConfigKey;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.ConfigSource;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.CrashReporter;
import com.welvelix.common.ExceptionReporter;
import com.welvelix.common.GtmConfigSource;
import com.welvelix.common.GtmHelper;
import com.welvelix.common.Logger2;
import com.welvelix.common.RemoteConfigHelper;
import com.welvelix.common.RemoteConfigSource;
import com.welvelix.common.TaskUtils;
import com.welvelix.common.permissionguide.business.PermissionGuideConfig;
import com.welvelix.common.permissionguide.business.PermissionGuideRouter;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;
import com.welvelix.common.security.SecurityUtils;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.track.tracker.BackendTracker;
import com.welvelix.common.track.tracker.FirebaseTracker;
import com.welvelix.common.track.tracker.GaTracker;
import com.welvelix.common.track.tracker.UserPropertyTracker;
import com.welvelix.common.util.FileStorageHelper;
import com.welvelix.common.util.NetworkUtils;
import com.welvelix.common.util.ServiceStarter;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.license.business.IabController;
import com.welvelix.license.core.LicenseController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.EventBusException;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Application subclass whose onCreate wires up the app's shared singletons before any activity,
 * service or receiver runs. The fields shared across methods are the billing config source, made
 * in the instance initializer, and the startup modules list, filled by initModules and read later
 * by the remote-config callbacks.
 */
public class MainApplication extends BaseApplication {

    /**
     * Created once when the class loads and created again in onCreate after Logger2 has its tag,
     * log file and level, so messages logged after that point use the configured output.
     */
    static Logger2 logger = Logger2.createLogger("MainApplication");

    /**
     * Kept as a field, not a local, because it is handed to LicenseController.init in onCreate and
     * must exist from construction on.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private IabController.IabConfigSource iabConfigSource;
    /**
     * Stays null until initModules runs; onCreate calls initModules before GtmHelper.init, so the
     * GTM and remote-config callbacks that loop over this list see it filled.
     */
    List<Initializer> modules;

    {
        // Runs as part of construction, before attachBaseContext and onCreate, so the billing
        // source exists before LicenseController receives it. Every method refers to
        // MainApplication.this, so values come from the application context when billing asks for
        // them, not when the object is built.
        iabConfigSource = new IabController.IabConfigSource() {

            @Override
            public String getProductItemsJson() {
                // The product list JSON comes from AdConfigStrings for this application, not from
                // remote config as in getPlayProductItems.
                return AdConfigStrings.getProductItemsJson(MainApplication.this);
            }

            @Override
            public String getAppKey() {
                // Same app key that onCreate also passes to UserPropertyTracker, so billing and
                // analytics read one value.
                return AdConfigStrings.getAppKey(MainApplication.this);
            }

            @Override
            public Class<? extends FragmentActivity> getUpgradeActivityClass() {
                // Billing opens this activity when it shows the upgrade screen.
                return FCLicenseUpgradeActivity.class;
            }

            @Override
            public void onUpgradeStarted(Activity activity) {
                // Hook called with the activity that starts an upgrade; the tracking itself is
                // done by AdConfigStrings.
                AdConfigStrings.startUpgradeTracking(activity);
            }

            @Override
            public String getAnalyticsSource() {
                // Returns a fixed source string each time this is called; no setting or config
                // changes it.
                return "7";
            }

            @Override
            public String getLicenseKey() {
                // Read from a static field on each call, so a change to LicenseConfig.licenseKey
                // before billing asks for it is picked up.
                return LicenseConfig.licenseKey;
            }

            @Override
            public String getPlayProductItems() {
                String configValue;
                // 从远程配置拉取商品配置，如果不能拉取到，使用默认Json
                ConfigKey configKey = BoostSettings.getConfigParam(MainApplication.this, "PlayIabProductItems");
                ConfigManager configManager = ConfigManager.getInstance();
                // A null default means that a missing key and a ConfigManager with no source yet
                // both end up in the fallback branch below.
                configValue = configManager.getString(configKey, null);
                // TextUtils.isEmpty is true for both null and the empty string, so a key with no
                // value and a key with a blank value both use the built-in JSON.
                if (TextUtils.isEmpty(configValue)) {
                    // Built-in list of four subscription items: periods 1m, 3m and two 12m
                    // entries, the last of which supports a 3-day free trial and is also named as
                    // the recommended item.
                    return "{\n" +
                            "            \"iab_product_items\": [\n" +
                            "                {\n" +
                            "                    \"iab_item_type\": \"subs\",\n" +
                            "                    \"product_item_id\": \"alsato.subscription_1m_01\",\n" +
                            "                    \"subscription_period\": \"1m\"\n" +
                            "                },\n" +
                            "                {\n" +
                            "                    \"iab_item_type\": \"subs\",\n" +
                            "                    \"product_item_id\": \"alsato.subscription_3m_01\",\n" +
                            "                    \"subscription_period\": \"3m\"\n" +
                            "                },\n" +
                            "                {\n" +
                            "                    \"iab_item_type\": \"subs\",\n" +
                            "                    \"product_item_id\": \"alsato.subscription_1y_02\",\n" +
                            "                    \"subscription_period\": \"12m\"\n" +
                            "                },\n" +
                            "                {\n" +
                            "                    \"iab_item_type\": \"subs\",\n" +
                            "                    \"product_item_id\": \"alsato.subscription_1y_03\",\n" +
                            "                    \"subscription_period\": \"12m\",\n" +
                            "                    \"support_free_trial\": true,\n" +
                            "                    \"free_trial_days\": 3\n" +
                            "                }\n" +
                            "            ],\n" +
                            "            \"recommended_iab_item_id\": \"alsato.subscription_1y_03\"\n" +
                            "        }";
                } else {
                    // The remote value is stored URL-encoded and is decoded here with the platform
                    // default charset; for example %7B%22a%22%3A1%7D becomes {"a":1}, and any '+'
                    // becomes a space.
                    String playProductConfig = URLDecoder.decode(configValue);
                    return playProductConfig;
                }
            }

            @Override
            public String getPlayPromotionItems() {
                // Same lookup-then-fallback flow as getPlayProductItems, under a separate config
                // key for promotions.
                String configValue;
                // 从远程配置拉取商品配置，如果不能拉取到，使用默认Json
                ConfigKey configKey = BoostSettings.getConfigParam(MainApplication.this, "PlayIabPromotionProductItems");
                ConfigManager configManager = ConfigManager.getInstance();
                configValue = configManager.getString(configKey, null);
                if (TextUtils.isEmpty(configValue)) {
                    // The built-in promotion list holds a single 12m subscription with a 3-day
                    // free trial, and that same item is the recommended one.
                    return "{\n" +
                            "\t\"iab_product_items\": [\n" +
                            "\t\t{\n" +
                            "\t\t\t\"iab_item_type\": \"subs\",\n" +
                            "\t\t\t\"product_item_id\": \"alsato.subscription_1y_03\",\n" +
                            "\t\t\t\"subscription_period\": \"12m\",\n" +
                            "\t\t\t\"support_free_trial\": true,\n" +
                            "\t\t\t\"free_trial_days\": 3\n" +
                            "\t\t}\n" +
                            "\t],\n" +
                            "\t\"recommended_iab_item_id\": \"alsato.subscription_1y_03\"\n" +
                            "}";
                } else {
                    // Decoded the same way as the product list, so the remote promotion value must
                    // also be URL-encoded.
                    return URLDecoder.decode(configValue);
                }
            }
        };
    }

    /**
     * Runs before onCreate and before any provider or component is created, which makes it the
     * earliest hook in the process for setting up class loading and logger registration.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must come right after super.attachBaseContext and before any class from
        // a secondary dex is touched; the registerClass calls below load many app classes.
        MultiDex.install(this);

        //ATTENTION:
        //Please add ALL your class which called Logger2.createLogger() to below.
        Logger2.registerClass(ExceptionReporter.class, "");
        Logger2.registerClass(ServiceStarter.class, "");
        Logger2.registerClass(SizeFormatter.class, "");
        Logger2.registerClass(FileStorageHelper.class, "");
        Logger2.registerClass(TaskUtils.class, "");
        Logger2.registerClass(RuntimePermissionHelper.class, "");
        Logger2.registerClass(RuntimePermissionGuideActivity.class, "");
        Logger2.registerClass(RuntimePermissionRequestActivity.class, "");
        Logger2.registerClass(PermissionGuideConfig.class, "");
        Logger2.registerClass(PermissionGuideRouter.class, "");
        // Classes are listed by feature package, starting with the antivirus group; each needs
        // only one registration, and the list has no order that the shown code depends on.
        Logger2.registerClass(AntivirusSyncReceiver.class, "");
        Logger2.registerClass(AntivirusDataHelper.class, "");
        Logger2.registerClass(AntivirusMainPresenter.class, "");
        Logger2.registerClass(AntivirusIgnoreListMainPresenter.class, "");
        Logger2.registerClass(AntivirusMainActivity.class, "");
        Logger2.registerClass(RealtimeVirusDetectedActivity.class, "");
        Logger2.registerClass(AntivirusResultAdapter.class, "");
        Logger2.registerClass(NativeLibHelper.class, "");
        Logger2.registerClass(ScanResultStore.class, "");
        Logger2.registerClass(AppListView.class, "");
        Logger2.registerClass(AdView.class, "");
        Logger2.registerClass(TaskResultParams.class, "");
        Logger2.registerClass(TaskResultFragment.class, "");
        Logger2.registerClass(MediaStoreHelper.class, "");
        Logger2.registerClass(AvScanResult.class, "");
        Logger2.registerClass(AvScanListener.class, "");
        Logger2.registerClass(AvEngineWrapper.class, "");
        Logger2.registerClass(AvEngineSettings.class, "");
        Logger2.registerClass(StoragePaths.class, "");
        Logger2.registerClass(AdConfigStrings.class, "");
        Logger2.registerClass(AdConfigLoader.class, "");
        Logger2.registerClass(CommonUtils.class, "");
        Logger2.registerClass(BaseAdActivity.class, "");
        // Main screen, navigation, settings and app-level service classes.
        Logger2.registerClass(AppNotificationListenerService.class, "");
        Logger2.registerClass(FCFirebaseMessagingService.class, "");
        Logger2.registerClass(FCAccessibilityService.class, "");
        Logger2.registerClass(MainNavigator.class, "");
        Logger2.registerClass(MainNavigationHelper.class, "");
        Logger2.registerClass(MainNavigationTab.class, "");
        Logger2.registerClass(MainNavigationState.class, "");
        Logger2.registerClass(MainNavigationItem.class, "");
        Logger2.registerClass(MainNavigationConfig.class, "");
        Logger2.registerClass(EntryPresenter.class, "");
        Logger2.registerClass(MainPresenter.class, "");
        Logger2.registerClass(SettingsPresenter.class, "");
        Logger2.registerClass(AdvancedPresenter.class, "");
        Logger2.registerClass(MorePresenter.class, "");
        Logger2.registerClass(SettingsActivity.class, "");
        Logger2.registerClass(PrivacyPolicyActivity.class, "");
        Logger2.registerClass(NotificationSettingActivity.class, "");
        Logger2.registerClass(LandingActivity.class, "");
        Logger2.registerClass(ExitingActivity.class, "");
        Logger2.registerClass(MainActivity.class, "");
        Logger2.registerClass(ChooseLanguageActivity.class, "");
        Logger2.registerClass(SuggestRemoveAdsActivity.class, "");
        Logger2.registerClass(AdvancedFragment.class, "");
        Logger2.registerClass(ClearWebBrowserHistoriesService.class, "");
        Logger2.registerClass(BrowserBottomBar.class, "");
        Logger2.registerClass(WebBrowserPresenter.class, "");
        Logger2.registerClass(WebBrowserBookmarkPresenter.class, "");
        Logger2.registerClass(WebBrowserBookmarkActivity.class, "");
        Logger2.registerClass(WebBrowserActivity.class, "");
        Logger2.registerClass(BatteryStatusHelper.class, "");
        Logger2.registerClass(ChargeMonitor.class, "");
        Logger2.registerClass(DebugLogger.class, "");
        Logger2.registerClass(ChargeBoostPresenter.class, "");
        Logger2.registerClass(ChooseRingtonePresenter.class, "");
        Logger2.registerClass(ChargeMonitorActivity.class, "");
        Logger2.registerClass(PowerConnectionReceiver.class, "");
        Logger2.registerClass(CpuCoolerManager.class, "");
        Logger2.registerClass(CpuCoolerPresenter.class, "");
        Logger2.registerClass(LifecycleInitializer.class, "");
        Logger2.registerClass(AdInitializer.class, "");
        Logger2.registerClass(AppSizeCache.class, "");
        Logger2.registerClass(AppListCache.class, "");
        Logger2.registerClass(AppManagerUtils.class, "");
        Logger2.registerClass(AppManagerConfig.class, "");
        Logger2.registerClass(AppManagerPresenter.class, "");
        Logger2.registerClass(AppManagerActivity.class, "");
        Logger2.registerClass(AppManagerEventHandler.class, "");
        Logger2.registerClass(AppDiaryFeature.class, "");
        Logger2.registerClass(ShortcutCreator.class, "");
        Logger2.registerClass(ShortcutBoostPresenter.class, "");
        Logger2.registerClass(ShortcutBoostActivity.class, "");
        // App lock group: database, locking screen, pattern and PIN activities, presenters and
        // views.
        Logger2.registerClass(AppLockUtils.class, "");
        Logger2.registerClass(AppInfo.class, "");
        Logger2.registerClass(AppInfoLoader.class, "");
        Logger2.registerClass(AppLockMonitorService.class, "");
        Logger2.registerClass(CleanLockedAppDBJobIntentService.class, "");
        Logger2.registerClass(AppLockManager.class, "");
        Logger2.registerClass(AppLockSyncReceiver.class, "");
        Logger2.registerClass(PackageHashHelper.class, "");
        Logger2.registerClass(AppLockChecker.class, "");
        Logger2.registerClass(AppLockDatabase.class, "");
        Logger2.registerClass(AppLockRecord.class, "");
        Logger2.registerClass(AppLockRecordDao.class, "");
        Logger2.registerClass(LockingScreenHelper.class, "");
        Logger2.registerClass(AppLockingActivity.class, "");
        Logger2.registerClass(LockingScreenController.class, "");
        Logger2.registerClass(FingerprintActivity.class, "");
        Logger2.registerClass(LockingScreenSettings.class, "");
        Logger2.registerClass(AppLockPrefs.class, "");
        Logger2.registerClass(AppLockStateChecker.class, "");
        Logger2.registerClass(AppLockNotifier.class, "");
        Logger2.registerClass(AppLockDetector.class, "");
        Logger2.registerClass(AppLockPatternHelper.class, "");
        Logger2.registerClass(LockingView.class, "");
        Logger2.registerClass(PatternLockViewFixed.class, "");
        Logger2.registerClass(DisguiseLockPresenter.class, "");
        Logger2.registerClass(AppLockSettingsActivity.class, "");
        Logger2.registerClass(ChooseLockPatternActivity.class, "");
        Logger2.registerClass(InitAppLockActivity.class, "");
        Logger2.registerClass(BaseAppLockActivity.class, "");
        Logger2.registerClass(ChooseLockPinActivity.class, "");
        Logger2.registerClass(BreakInAlertListActivity.class, "");
        Logger2.registerClass(AddAppLockActivity.class, "");
        Logger2.registerClass(AppLockNavigator.class, "");
        Logger2.registerClass(AppLockMainActivity.class, "");
        Logger2.registerClass(AppLockSelectionPresenter.class, "");
        Logger2.registerClass(AppLockViewContract.class, "");
        Logger2.registerClass(AppLockListPresenter.class, "");
        Logger2.registerClass(AppLockAppListFragment.class, "");
        Logger2.registerClass(ConfigChangeController.class, "");
        Logger2.registerClass(DeviceStatusActivity.class, "");
        Logger2.registerClass(PhoneBoostState.class, "");
        Logger2.registerClass(CleanMemoryPresenter.class, "");
        Logger2.registerClass(PhoneBoostWhiteListMainPresenter.class, "");
        Logger2.registerClass(PhoneBoostAddWhiteListPresenter.class, "");
        Logger2.registerClass(ScanMemoryPresenter.class, "");
        Logger2.registerClass(ScanMemoryActivity.class, "");
        Logger2.registerClass(PhoneBoostAddWhiteListActivity.class, "");
        Logger2.registerClass(ClipboardController.class, "");
        Logger2.registerClass(ClipboardManagerPresenter.class, "");
        Logger2.registerClass(ClipboardManagerActivity.class, "");
        Logger2.registerClass(SimilarPhotoDetector.class, "");
        Logger2.registerClass(CleanPhotoRecycleBinJobIntentService.class, "");
        Logger2.registerClass(SimilarPhotoCache.class, "");
        Logger2.registerClass(PhotoRecycleBinStore.class, "");
        Logger2.registerClass(PhotoRecycleBinPresenter.class, "");
        Logger2.registerClass(SimilarPhotoMainPresenter.class, "");
        Logger2.registerClass(PhotoRecycleBinActivity.class, "");
        Logger2.registerClass(SimilarPhotoMainActivity.class, "");
        Logger2.registerClass(SimilarPhotoImageViewActivity.class, "");
        Logger2.registerClass(CallAssistantService.class, "");
        Logger2.registerClass(CallBlockManager.class, "");
        Logger2.registerClass(CallIdleAlertActivity.class, "");
        Logger2.registerClass(CallBlockHistoryActivity.class, "");
        Logger2.registerClass(CallAssistantBaseActivity.class, "");
        Logger2.registerClass(AddContactNumberActivity.class, "");
        Logger2.registerClass(ToolbarService.class, "");
        Logger2.registerClass(BaseFlashlight.class, "");
        Logger2.registerClass(CameraFlashlight.class, "");
        Logger2.registerClass(Camera2Flashlight.class, "");
        Logger2.registerClass(ToolbarController.class, "");
        Logger2.registerClass(FlashlightActivity.class, "");
        Logger2.registerClass(AutoBoostManager.class, "");
        Logger2.registerClass(AutoBoostPresenter.class, "");
        Logger2.registerClass(SuggestBoostActivity.class, "");
        Logger2.registerClass(SuggestInternalBoostActivity.class, "");
        Logger2.registerClass(AutoBoostActivity.class, "");
        Logger2.registerClass(NetworkTrafficRecord.class, "");
        Logger2.registerClass(NetworkSpeedSampler.class, "");
        Logger2.registerClass(NetworkAnalysisState.class, "");
        Logger2.registerClass(NetworkAnalysisMainPresenter.class, "");
        Logger2.registerClass(NetworkAnalysisMainActivity.class, "");
        Logger2.registerClass(BatterySaverAppInfo.class, "");
        Logger2.registerClass(BatterySaverConfig.class, "");
        Logger2.registerClass(HibernateManager.class, "");
        Logger2.registerClass(BatterySaverHelper.class, "");
        Logger2.registerClass(FloatWindowHelper.class, "");
        Logger2.registerClass(HibernateAppPresenter.class, "");
        Logger2.registerClass(BatterySaverMainActivity.class, "");
        Logger2.registerClass(HibernateAppActivity.class, "");
        Logger2.registerClass(AdPresenterFactory.class, "");
        Logger2.registerClass(NotificationCleanConfig.class, "");
        Logger2.registerClass(NotificationCleanService.class, "");
        Logger2.registerClass(SyncNCConfigJobIntentService.class, "");
        Logger2.registerClass(NotificationCleanRecord.class, "");
        Logger2.registerClass(NotificationCleanFilter.class, "");
        Logger2.registerClass(NotificationCleanCache.class, "");
        Logger2.registerClass(NotificationCleanNotifier.class, "");
        Logger2.registerClass(NotificationCleanSettings.class, "");
        Logger2.registerClass(NotificationCleanSettingPresenter.class, "");
        Logger2.registerClass(NotificationCleanMainPresenter.class, "");
        Logger2.registerClass(NotificationCleanMainActivity.class, "");
        Logger2.registerClass(NotificationCleanSettingActivity.class, "");
        Logger2.registerClass(NotificationCleanGuideActivity.class, "");
        Logger2.registerClass(ItemTouchCallback.class, "");
        // Junk clean group: scanners, caches, residual-file helpers, presenters and dialog
        // activities.
        Logger2.registerClass(CleanPackageToNameDBJobIntentService.class, "");
        Logger2.registerClass(JunkScanner.class, "");
        Logger2.registerClass(JunkSyncReceiver.class, "");
        Logger2.registerClass(JunkScanConfig.class, "");
        Logger2.registerClass(JunkFileFilter.class, "");
        Logger2.registerClass(JunkFileCache.class, "");
        Logger2.registerClass(JunkAppCache.class, "");
        Logger2.registerClass(JunkCacheRecord.class, "");
        Logger2.registerClass(JunkCacheDao.class, "");
        Logger2.registerClass(JunkPathHelper.class, "");
        Logger2.registerClass(ResidualFileScanner.class, "");
        Logger2.registerClass(ResidualFileRecord.class, "");
        Logger2.registerClass(ResidualFileFilter.class, "");
        Logger2.registerClass(ResidualFileHelper.class, "");
        Logger2.registerClass(JunkStatistics.class, "");
        Logger2.registerClass(JunkCleanController.class, "");
        Logger2.registerClass(JunkSizeCalculator.class, "");
        Logger2.registerClass(JunkScanTask.class, "");
        Logger2.registerClass(JunkCleanConfig.class, "");
        Logger2.registerClass(JunkCleanDeveloperPresenter.class, "");
        Logger2.registerClass(ScanJunkPresenter.class, "");
        Logger2.registerClass(DeleteApkDialogActivity.class, "");
        Logger2.registerClass(CleanCommonDialogActivity.class, "");
        Logger2.registerClass(ScanJunkActivity.class, "");
        Logger2.registerClass(CleanJunkActivity.class, "");
        Logger2.registerClass(DeleteResidualFilesDialogActivity.class, "");
        Logger2.registerClass(JunkCleanAdapter.class, "");
        // Game boost group, the last one registered before onCreate runs.
        Logger2.registerClass(GameBoostIconBuilder.class, "");
        Logger2.registerClass(GameBoostSyncReceiver.class, "");
        Logger2.registerClass(GameBoostMainPresenter.class, "");
        Logger2.registerClass(AddGamePresenter.class, "");
        Logger2.registerClass(RemoveGamePresenter.class, "");
        Logger2.registerClass(RemoveGameActivity.class, "");
        Logger2.registerClass(GameBoostMainActivity.class, "");
        Logger2.registerClass(AddGameActivity.class, "");
        Logger2.registerClass(GameBoostAnimActivity.class, "");
        Logger2.registerClass(GameAppTouchCallback.class, "");
    }

    /**
     * Reads the saved language from the context passed in, not from this, and converts it with
     * LanguageUtils; the caller decides which context is used.
     */
    @Override
    public Locale getLocale(Context baseContext) {
        String language = AppPrefs.getLanguage(baseContext);
        return LanguageUtils.toLocale(language);
    }

    /**
     * Steps up to the process-name check run in every process of the app; everything after that
     * check runs only in the main process. Order matters in several places: Firebase comes before
     * Crashlytics and messaging, the event bus before any register call, and initModules before
     * the GTM callbacks.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate() {
        super.onCreate();

        // Loads AdConfigStrings before any call below reads the app key or config strings from it.
        AdConfigStrings.init();

        // Firebase is initialized here, before the Crashlytics listener, the FirebaseTracker and
        // FirebaseMessaging below use it.
        FirebaseApp.initializeApp(this);

        ExceptionReporter exceptionReporter = ExceptionReporter.getInstance();
        // Every exception passed to ExceptionReporter is forwarded to Crashlytics as a non-fatal
        // report.
        ExceptionReporter.ExceptionListener exceptionListener = new ExceptionReporter.ExceptionListener() {
            @Override
            public void onException(Throwable exception) {
                Crashlytics.logException(exception);
            }
        };
        // The listener is set only if none is set yet; any later attempt keeps the first listener
        // and logs an error instead of replacing it.
        if (exceptionReporter.listener == null) {
            exceptionReporter.listener = exceptionListener;
        } else {
            ExceptionReporter.logger.error("Avoid to call init() method multi times");
        }

        try {
            // Builds the default EventBus with the generated subscriber index. This must run
            // before any EventBus.getDefault() call, because getDefault would otherwise create a
            // default bus without the index.
            EventBusBuilder builder = EventBus.builder();
            // Turns off the log line EventBus writes each time an event is posted with no
            // subscriber.
            builder.logNoSubscriberMessages(false);
            AppEventBusIndex eventBusIndex = new AppEventBusIndex();
            builder.addIndex(eventBusIndex);
            // installDefaultEventBus throws EventBusException if a default bus already exists; the
            // catch logs it and lets onCreate go on with the existing bus.
            builder.installDefaultEventBus();
        } catch (EventBusException e) {
            Log.e("MainApplication", "Fail to initWhiteList EventBus", e);
        }

        AdConfigStrings.init();

        // 初始化日志输出目录以及日志文件
        Logger2.setTag("AlsaTo");
        // The same absolute path is passed as both arguments of setLogFile.
        String logPath = StoragePaths.getLogFile(this).getAbsolutePath();
        Logger2.setLogFile(logPath, logPath);
        Logger2.enableFileLogging();

        // The debug preference picks level 1, otherwise level 4, applied to all Logger2 output
        // from here on.
        if (AppPrefs.isDebugEnabled(this)) {
            Logger2.setLogLevel(1);
        } else {
            Logger2.setLogLevel(4);
        }

        CrashReporter crashReporter = CrashReporter.getInstance();
        // The crash log path is a child named crash.log under the path StoragePaths.getLogFile
        // returns.
        crashReporter.logDir = new File(StoragePaths.getLogFile(this), "crash.log").getAbsolutePath();
        // The previous handler is saved in CrashReporter.defaultHandler before CrashReporter
        // replaces it as the thread-wide handler, so the earlier handler stays reachable.
        CrashReporter.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);

        // Recreated now that tag, file and level are set.
        logger = Logger2.createLogger("MainApplication");

        // The tracker gets the application context first, before any tracker is added to it.
        AnalyticsTracker.getInstance().appContext = this;
        GaTracker gaTracker = new GaTracker(this, "");
        // One GaTracker is added as primary and a second one as secondary; Firebase, backend and
        // user-property trackers are added through addTracker after them.
        AnalyticsTracker.getInstance().addPrimaryTracker(gaTracker);

        GaTracker gaTrackerForDebug = new GaTracker(this, "");
        AnalyticsTracker.getInstance().addSecondaryTracker(gaTrackerForDebug);

        FirebaseTracker firebaseTracker = new FirebaseTracker(this);
        AnalyticsTracker.getInstance().addTracker(firebaseTracker);

        BackendTracker backendTracker = new BackendTracker(this, "");
        AnalyticsTracker.getInstance().addTracker(backendTracker);

        // The app key from AdConfigStrings is passed to UserPropertyTracker together with the set
        // of event-property names built below.
        String popupValue = AdConfigStrings.getAppKey(this);
        Set<String> trackUsingEventProperties = new HashSet<>();
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        trackUsingEventProperties.add("");
        UserPropertyTracker userPropertyTracker = new UserPropertyTracker(this, "", popupValue, trackUsingEventProperties);
        AnalyticsTracker.getInstance().addTracker(userPropertyTracker);

        // The process-name check sends every secondary process back at this point. For example, a
        // process named "<package>:remote" does not match getPackageName() and returns, so
        // messaging, services, monitors and receivers below start only in the main process.
        if (!getPackageName().equals(NetworkUtils.getCurrentProcessName(this))) {
            return;
        }

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        String topic = "";
        // Subscription is asynchronous; its result is only logged, and onCreate does not wait for
        // it.
        messaging.subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    logger.info("SubscribeToTopic succeeded");
                } else {
                    logger.error("SubscribeToTopic failed");
                }
            }
        });


        // Sets which service class ServiceStarter handles, matching the toolbar setting, before
        // the toolbar service is started further down; when the toolbar is off it is set to null.
        if (ToolbarSettings.isEnabled(this)) {
            ServiceStarter.getInstance(this).serviceClass = ToolbarService.class;
        } else {
            ServiceStarter.getInstance(this).serviceClass = null;
        }


        // LicenseController is set up with the context first and then with the billing source from
        // the instance initializer.
        LicenseController.init(this);
        LicenseController.init(iabConfigSource);

        // Must come before GtmHelper.init, since GTM callbacks loop over modules and would fail on
        // a null list.
        initModules();

        logger.info("");

        // The GTM test preference chooses which bundled raw resource, R.raw.c or R.raw.b,
        // GtmHelper is given as its container.
        GtmHelper.init(this, AppPrefs.isGtmTestEnabled(this) ? "" : "",
                AppPrefs.isGtmTestEnabled(this) ? R.raw.c : R.raw.b, new GtmHelper.Listener() {
                    @Override
                    public void onReady() {
                        logger.info("");
                        GtmHelper.enableVerboseLog();

                        // Starts as true, so an exception from the Play services check leaves it
                        // true and sends startup down the GTM-only branch.
                        boolean playServiceUnavailable = true;
                        try {
                            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                            int result = googleApiAvailability.isGooglePlayServicesAvailable(MainApplication.this.getApplicationContext());
                            if (result == ConnectionResult.SUCCESS) {
                                playServiceUnavailable = false;
                            }
                        } catch (Exception e) {
                            logger.logException(e);
                        }

                        // Remote config is used only when it is not disabled and Play services
                        // report SUCCESS; in every other case ConfigManager gets a GtmConfigSource
                        // at once.
                        if (!AdConfigStrings.isRemoteConfigDisabled(MainApplication.this.getApplicationContext()) && !playServiceUnavailable) {
                            logger.info("");

                            // Test and dev flags must be set before RemoteConfigHelper.init, which
                            // reads them when it starts.
                            RemoteConfigHelper.setTestMode(AppPrefs.isFrcTestEnabled(MainApplication.this.getApplicationContext()));
                            RemoteConfigHelper.setDevMode(AppPrefs.isFrcTestEnabledAgain(MainApplication.this.getApplicationContext()));

                            RemoteConfigHelper.init(new RemoteConfigHelper.Listener() {
                                @Override
                                public void onReady() {
                                    logger.info("");

                                    logger.info("Init remote config with GtmFrcRemoteConfigFetcher");
                                    // ConfigManager gets its source before the modules' onGtmReady
                                    // runs, so modules can read config values inside that
                                    // callback.
                                    ConfigSource configSource = new RemoteConfigSource();
                                    // The parser gets the per-user random number stored in
                                    // AppPrefs and the source's name.
                                    ConfigValueParser configValueParser = new ConfigValueParser(AppPrefs.getUserRandomNumber(MainApplication.this), configSource.getSourceName());
                                    ConfigManager.getInstance().setSource(configSource, configValueParser);
                                    for (Initializer initializer : modules) {
                                        initializer.onGtmReady(MainApplication.this);
                                    }
                                }

                                @Override
                                public void onUpdated() {
                                    logger.info("");

                                    // Refreshes reach modules only once ConfigManager reports
                                    // ready; an update that comes before a source is ready is
                                    // dropped.
                                    if (ConfigManager.getInstance().isReady()) {
                                        for (Initializer initializer : modules) {
                                            initializer.onGtmRefreshed(MainApplication.this);
                                        }
                                    }
                                }
                            });
                        } else {
                            logger.info("Init remote config with GtmRemoteConfigFetcher");
                            // Fallback branch: the same parser setup as in the remote branch, but
                            // over GtmConfigSource, followed by onGtmReady for each module.
                            ConfigSource configSource = new GtmConfigSource();
                            ConfigValueParser configValueParser = new ConfigValueParser(AppPrefs.getUserRandomNumber(MainApplication.this), configSource.getSourceName());
                            ConfigManager.getInstance().setSource(configSource, configValueParser);
                            for (Initializer initializer : modules) {
                                initializer.onGtmReady(MainApplication.this);
                            }
                        }
                    }

                    @Override
                    public void onUpdated() {
                        logger.info("");

                        // Outer GTM update callback, with the same ready check as the
                        // remote-config one, so modules get onGtmRefreshed from either path.
                        if (ConfigManager.getInstance().isReady()) {
                            for (Initializer initializer : modules) {
                                initializer.onGtmRefreshed(MainApplication.this);
                            }
                        }
                    }
                });


        // Init ReceiverRegistry
        ReceiverRegistry receiverRegistry = ReceiverRegistry.getInstance();
        // Appends five feature receivers to the shared registry list. onCreate runs once per
        // process, so each is added once in the main process.
        receiverRegistry.receivers.add(new AntivirusSyncReceiver());
        receiverRegistry.receivers.add(new com.alsato.boost.applock.business.AppLockSyncReceiver());
        receiverRegistry.receivers.add(new JunkSyncReceiver());
        receiverRegistry.receivers.add(new com.alsato.boost.notificationclean.core.NotificationCleanReceiver());
        receiverRegistry.receivers.add(new GameBoostSyncReceiver());

        PermissionGuideHelper.initialize(this);

        // Start-once guard: the started flag is checked and set before monitoring starts, so a
        // second call finds it true and skips both the start and a duplicate listener.
        PhoneBoostController phoneBoostContext = PhoneBoostController.getInstance(this);
        PhoneBoostState phoneBoostState = phoneBoostContext.state;
        if (!phoneBoostState.started) {
            phoneBoostState.started = true;
            // elapsedRealtime is used because it counts from boot and does not change when the
            // user changes the wall clock, so later durations computed from startTime stay valid.
            phoneBoostState.startTime = SystemClock.elapsedRealtime();
            phoneBoostState.startMonitoring();
            BroadcastHelper.getInstance(phoneBoostState.context).addListener(new PhoneBoostState.PhoneBoostSyncListener(phoneBoostState));
        }

        MemoryColorManager memoryColorManager = MemoryColorManager.getInstance(this);
        // The isRegistered check is needed because EventBus.register throws EventBusException when
        // the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(memoryColorManager)) {
            EventBus.getDefault().register(memoryColorManager);
        }

        // Same start-once pattern as phone boost: set the flag, record the start time, start
        // monitoring, then add one sync listener.
        CpuCoolerController cpuCoolerContext = CpuCoolerController.getInstance(this);
        CpuCoolerManager cpuCoolerManager = cpuCoolerContext.manager;
        if (!cpuCoolerManager.started) {
            cpuCoolerManager.started = true;
            cpuCoolerManager.startTime = SystemClock.elapsedRealtime();
            cpuCoolerManager.startMonitoring();
            BroadcastHelper.getInstance(cpuCoolerManager.context).addListener(new CpuCoolerManager.CpuCoolerSyncListener(cpuCoolerManager));
        }

        NetworkAnalysisState state = NetworkAnalysisController.getInstance(this).state;
        if (!state.started) {
            state.started = true;
            // Device-wide receive and transmit totals are saved as a baseline at start; later
            // traffic is measured against them. For example, with a baseline of 1000 and a later
            // total of 5000 bytes, 4000 bytes were received since start. TrafficStats returns
            // UNSUPPORTED (-1) on devices without these counters.
            state.rxBytes = TrafficStats.getTotalRxBytes();
            state.txBytes = TrafficStats.getTotalTxBytes();
            state.startTime = SystemClock.elapsedRealtime();
            state.startMonitoring();
            BroadcastHelper.getInstance(state.context).addListener(new NetworkAnalysisState.NetworkStateSyncListener(state));
        }

        AppDiaryFeature appDiaryFeature = AppDiaryFeature.getInstance(this);
        // The daily report starts only when its setting is on; this line does nothing else.
        if (AppDiarySettings.isDailyReportEnabled(appDiaryFeature.context)) {
            appDiaryFeature.startDailyReport();
        }

        UserPresentMonitor userPresentMonitor = UserPresentMonitor.getInstance(this);
        UserPresentMonitor.logger.info("==> init UserPresentMonitor");
        IntentFilter intentFilter = new IntentFilter();
        // USER_PRESENT is sent after the user unlocks the device; the receiver is registered at
        // runtime on the monitor's own context, through an inner-class instance bound to that
        // monitor.
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        userPresentMonitor.context.registerReceiver(userPresentMonitor.new UserPresentReceiver(), intentFilter);

        ChargeMonitor chargeMonitor = ChargeMonitor.getInstance(this);
        // Checks charging state at launch, so a charger that was already plugged in before the app
        // started is also handled.
        if (BatteryStatusHelper.isCharging(chargeMonitor.context)) {
            chargeMonitor.startCharging();
        }

        ToolbarController toolbarContext = ToolbarController.getInstance(this);
        if (ToolbarSettings.isEnabled(toolbarContext.appContext)) {
            Context context = toolbarContext.appContext;
            Intent serviceIntent = new Intent(context, ToolbarService.class);
            // Starts the toolbar service through ServiceStarter, passing true as the second
            // argument.
            try {
                ServiceStarter.getInstance(toolbarContext.appContext).startService(serviceIntent, true);
            } catch (NullPointerException e) {
                Crashlytics.logException(e);

                AlarmManager am = (AlarmManager) toolbarContext.appContext.getSystemService(Context.ALARM_SERVICE);
                // Retry time is 30 seconds ahead: 1000 * 30 = 30000 ms added to the current
                // wall-clock time, which matches the RTC_WAKEUP alarm type below.
                long retryTime = System.currentTimeMillis() + (1000 * 30);
                if (am != null) {
                    Context context1 = toolbarContext.appContext;
                    Intent intent = new Intent(context1, RetryStartToolbarReceiver.class);
                    // A fixed request code with FLAG_UPDATE_CURRENT returns the same PendingIntent
                    // each time, and AlarmManager.set replaces an alarm with a matching
                    // PendingIntent, so repeated failures keep a single retry pending.
                    PendingIntent retryPendingIntent = PendingIntent.getBroadcast(toolbarContext.appContext, 190603, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    am.set(AlarmManager.RTC_WAKEUP, retryTime, retryPendingIntent);
                }
            }
        }

        AppLockManager appLockManager = AppLockManager.getInstance(this);
        // App lock and clipboard monitors each start only when their own setting is on; no
        // start-once flag is checked here.
        if (AppLockConfig.isEnabled(appLockManager.context)) {
            appLockManager.monitor.startMonitoring();
        }

        ClipManager clipManager = ClipManager.getInstance(this);
        if (ClipboardSettings.isClipboardMonitorEnabled(clipManager.context)) {
            clipManager.monitor.startMonitoring();
        }

        // The call assistant service needs both the feature switch and its permission; if either
        // is missing it is not started.
        if (CallAssistantConfig.isEnabled(this) && CallAssistantConfig.isPermissionGranted(this)) {
            CallAssistantService.start(this);
        }


        // start antivirus engine
        AvEngineHolder.getInstance(this).engine.wrapper.start();
        // start main service if the notification bar toggle is disabled
        if (Build.VERSION.SDK_INT <= 24 && !ToolbarSettings.isEnabled(ToolbarController.getInstance(this).appContext) && !PermissionGuideHelper.isNotificationPermissionGranted(this)) {
            Intent serviceIntent = new Intent(this, MainService.class);
            ServiceStarter.getInstance(this).startService(serviceIntent, false);
        }


        // The notification listener check runs only when notification access is granted and
        // notification cleaning is on.
        if (PermissionGuideHelper.isNotificationPermissionGranted(this)) {
            if (NotificationCleanPrefs.isEnabled(NotificationCleanNotifier.getInstance(this).context)) {
                // Runs on a separate thread so the running-services query and package manager
                // calls do not block onCreate on the main thread.
                Thread thread = new Thread(() -> {
                    ComponentName serviceName = new ComponentName(MainApplication.this, AppNotificationListenerService.class);
                    ActivityManager manager = (ActivityManager) MainApplication.this.getSystemService(ACTIVITY_SERVICE);

                    if (manager != null) {
                        boolean alive = false;
                        // Integer.MAX_VALUE asks for every running service; the loop stops at the
                        // first one whose component matches the listener.
                        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
                        if (serviceList != null) {
                            for (ActivityManager.RunningServiceInfo service : serviceList) {
                                if (service.service.equals(serviceName)) {
                                    alive = true;
                                    break;
                                }
                            }
                        }

                        if (alive) {
                            logger.info("Notification listener service is already running");
                        } else {
                            logger.warn("Notification listener service is granted but not running, toggle it to activate.");
                            // Disabling and then enabling the listener component makes the system
                            // bind it again. DONT_KILL_APP keeps this process running while the
                            // component state changes.
                            ComponentName endisabled = new ComponentName(MainApplication.this, AppNotificationListenerService.class);
                            PackageManager pm = MainApplication.this.getPackageManager();
                            pm.setComponentEnabledSetting(endisabled,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                            pm.setComponentEnabledSetting(endisabled,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP);
                        }
                    }
                });
                thread.start();
            }
        }

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The package data scheme is required because package broadcasts carry a package: URI;
        // without it the filter would never match these actions.
        packageFilter.addDataScheme("package");
        registerReceiver(new PackageChangeReceiver(), packageFilter);


        String appToken = "";
        String environment = "production";
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        // Adjust logs at VERBOSE when the debug preference is on and at WARN otherwise.
        config.setLogLevel(AppPrefs.isDebugEnabled(this) ? LogLevel.VERBOSE : LogLevel.WARN);
        // The attribution listener is attached only until one attribution has been reported; once
        // AppPrefs records it, later launches skip this listener.
        if (!AppPrefs.hasTrackedAttribution(this)) {
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    AdjustTracker adjustTracker = AdjustTracker.getInstance(MainApplication.this);
                    String network = adjustAttribution.network;
                    String networkLabel = null;
                    // Labels are mapped only when the tracker is enabled; otherwise networkLabel
                    // stays null and nothing is sent. For example, "Instagram Installs" maps to
                    // "Facebook" and "AdWords UAC Installs" maps to "GoogleAds". A null or
                    // unlisted network gives "Unknown", because equals is called on the string
                    // literal and so never throws on null.
                    if (adjustTracker.enabled) {
                        if ("Facebook Installs".equals(network) ||
                                "Off-Facebook Installs".equals(network) ||
                                "Instagram Installs".equals(network) ||
                                "Messenger Installs".equals(network)) {
                            networkLabel = "Facebook";
                        } else if ("AdWords Video Installs".equals(network) ||
                                "AdWords Display Installs".equals(network) ||
                                "AdWords Search Installs".equals(network) ||
                                "AdWords UAC Installs".equals(network)) {
                            networkLabel = "GoogleAds";
                        } else if ("Snapchat Installs".equals(network)) {
                            networkLabel = "Snapchat";
                        } else if ("Twitter Installs".equals(network)) {
                            networkLabel = "Twitter";
                        } else if ("Organic".equals(network)) {
                            networkLabel = "Organic";
                        } else {
                            networkLabel = "Unknown";
                        }
                    }
                    // The attributed flag is saved only after the event is sent, so an attribution
                    // that arrives while tracking is disabled is still reported on a later launch.
                    if (!TextUtils.isEmpty(networkLabel)) {
                        AnalyticsTracker.getInstance().sendEvent(("" + networkLabel), null);
                        AppPrefs.setHasTrackedAttribution(MainApplication.this);
                    }
                }
            });
        }
        AdjustTracker adjustTracker = AdjustTracker.getInstance(this);
        // Adjust starts only when the network is up at launch, and only then is enabled set to
        // true; the attribution mapping above depends on that flag.
        if (NetworkUtils.isNetworkAvailable(adjustTracker.appContext)) {
            Adjust.onCreate(config);
            adjustTracker.enabled = true;
        } else {
            AdjustTracker.LOG.info("shud not init");
        }

        for (Initializer initializer : modules) {
        }
    }


    /**
     * Builds the four startup modules in a fixed order and calls each hook in that order for every
     * module: onAppCreate first, then either onFreshInstall or onUpgrade.
     */
    private void initModules() {
        modules = new ArrayList<>();
        modules.add(new LifecycleInitializer());
        modules.add(new UpgradeInitializer());
        modules.add(new AnalyticsInitializer());
        modules.add(new AdInitializer());

        for (Initializer initializer : modules) {
            initializer.onAppCreate(this);
        }

        // Fresh-install path: ad config is refreshed before the modules' onFreshInstall, and
        // AppPrefs.setDefaultVersionCode runs after them.
        if (AppPrefs.isNewInstall(this)) {
            logger.info("Fresh install");
            AdConfigStrings.refreshAdConfig();
            for (Initializer initializer : modules) {
                initializer.onFreshInstall(this);
            }

            AppPrefs.setDefaultVersionCode(this);
        } else {

            int oldVersionCode = AppPrefs.getVersionCode(this);
            AdConfigStrings.refreshAdConfig();
            // Upgrade hooks run only when the stored version code is below 177, and each module
            // gets that old code. For example, a stored 150 calls onUpgrade(this, 150) on all four
            // modules, while a stored 177 or higher skips them.
            if (177 > oldVersionCode) {
                for (Initializer initializer : modules) {
                    initializer.onUpgrade(this, oldVersionCode);
                }
            }
        }
    }

    /**
     * Reads the first signing certificate of the package named by AdConfigStrings.getPackageName
     * and returns it as lowercase hex. It returns null if the package lookup or any other step
     * throws, or if the hex conversion returns null.
     */
    public static String getSig(Context context) {
        try {
            // signatures[0] is only the first certificate; a package signed with more than one
            // certificate still yields that first one alone.
            byte[] certBytes = context.getPackageManager().getPackageInfo(AdConfigStrings.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            String text = SecurityUtils.toHexString(certBytes);
            if (text != null) {
                return text.toLowerCase();
            }
        } catch (Exception e) {
            logger.logException(e);
        }
        return null;
    }

}
