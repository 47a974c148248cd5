/*
 * Builds a developer settings page out of four ThinkList sections: build and remote-config
 * information, debug switches, optimize-record tools, and links to per-feature developer pages.
 * Each row carries an integer id, and two shared listeners route every action by that id to
 * AppPrefs writes, remote-config refreshes or new activities: itemClickListener for clickable rows
 * and toggleListener for switches. Each populate method builds a fresh item list and sets a new
 * adapter, so it is called again after refreshes and dialog results to redraw its section. Three
 * nested dialog fragments edit the user random number, install time and fake region, then either
 * rebuild a section on the hosting DeveloperActivity or end the app process.
 */
package com.alsato.boost.main.ui.activity.developer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.R;
import com.alsato.boost.ads.ui.activity.AdsDeveloperActivity;
import com.alsato.boost.antivirus.ui.activity.AntivirusDeveloperActivity;
import com.alsato.boost.appdiary.config.AppDiaryConfig;
import com.alsato.boost.appdiary.ui.activity.AppDiaryDeveloperActivity;
import com.alsato.boost.applock.ui.activity.AppLockDeveloperActivity;
import com.alsato.boost.autoboost.ui.activity.AutoBoostDeveloperActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateDeveloperActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorDeveloperActivity;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.glide.AlsaToGlideModule;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.cpucooler.CpuCoolerSettings;
import com.alsato.boost.junkclean.ui.activity.JunkCleanDeveloperActivity;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoDeveloperActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.GtmHelper;
import com.welvelix.common.Logger2;
import com.welvelix.common.RemoteConfigHelper;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.BaseDialogFragment.DialogListItem;
import com.welvelix.common.ui.dialog.BaseDialogFragment.Builder;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.thinklist.ToggleItem.ToggleButtonClickListener;
import com.welvelix.common.ui.thinklist.ValueItem;
import com.welvelix.common.ui.thinklist.ThinkListItem.ThinkItemClickListener;
import com.welvelix.common.ui.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeveloperActivity extends FinishOnStopActivity {

    /**
     * The ids must stay distinct across all sections, because both shared listeners switch on the
     * id alone and never learn which list a row came from. The ranges are only loosely grouped by
     * section; ITEM_ID_LICENSE, for example, sits in the debug list.
     */
    private static final int ITEM_ID_INSTALL_TIME = 1;
    private static final int ITEM_ID_USER_RANDOM_NUMBER = 2;
    private static final int ITEM_ID_GTM_VERSION = 3;
    private static final int ITEM_ID_GTM_TEST = 4;
    private static final int ITEM_ID_MISC_INFOS = 6;
    private static final int ITEM_ID_FETCH_REMOTE_CONFIG_VERSION = 7;
    private static final int ITEM_FRC_TEST = 8;
    private static final int ITEM_FRC_DEV_MODE = 9;
    private static final int ITEM_ID_ENABLE_DEBUG = 101;
    private static final int ITEM_ID_USE_FAKE_REGION = 102;
    private static final int ITEM_ID_CLEAR_GLIDE_CACHE = 103;
    private static final int ITEM_ID_USE_STAGING_SERVER = 104;
    private static final int ITEM_ID_MAKE_A_CRASH = 105;
    private static final int ITEM_ID_OPEN_USAGE_SETTING = 106;
    private static final int ITEM_ID_OPEN_NOTIFICATION_ACCESS_SETTING = 107;
    private static final int ITEM_ID_RESET_OPTIMIZE_RECORD = 201;
    private static final int ITEM_ID_ALWAYS_OPTIMIZE = 202;
    private static final int ITEM_ID_VIEW_PROMOTION_APP_WALL = 203;
    private static final int ITEM_ID_RESET_ENABLE_FEATURES_PAGE = 205;
    private static final int ITEM_ID_CLEAR_SAVED_SPACE_SUM = 206;
    private static final int ITEM_ID_ENABLE_NC_DEBUG = 207;
    private static final int ITEM_ID_ALWAYS_ADD_SHORTCUT = 208;
    private static final int ITEM_ID_CHARGE_METER = 301;
    private static final int ITEM_ID_SIMILAR_PHOTO = 303;
    private static final int ITEM_ID_CHARGE_MONITOR = 304;
    private static final int ITEM_ID_HIBERNATE = 305;
    private static final int ITEM_ID_JUNK_CLEAN = 306;
    private static final int ITEM_ID_AUTO_BOOST = 307;
    private static final int ITEM_ID_APP_DIARY = 308;
    private static final int ITEM_ID_ADS = 309;
    private static final int ITEM_ID_LICENSE = 310;
    private static final int ITEM_ID_ANTIVIRUS = 311;

    // Set once the system usage setting has been opened from this page
    private boolean debugChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three populate methods and the feature list below each fill their own ThinkList
        // view, so the order of these steps only sets the build sequence, not the layout.
        setContentView(R.layout.b_);

        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Developer")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        // Each populate call creates a new list and adapter rather than editing the old one.
        // Calling one again later therefore replaces that section's rows with freshly read values
        // and leaves the other sections untouched.
        populateInfoList();
        populateDebugList();
        populateOptimizeList();

        List<ThinkListItem> thinkListItemList = new ArrayList<>();

        ClickableItem antivirusSettings = new ClickableItem(this, ITEM_ID_ANTIVIRUS, "Antivirus");
        antivirusSettings.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(antivirusSettings);

        // Despite the constant's name, this row is labelled App Lock, and the click listener opens
        // AppLockDeveloperActivity for ITEM_ID_CHARGE_METER.
        ClickableItem chargeMeterSettings = new ClickableItem(this, ITEM_ID_CHARGE_METER, "App Lock");
        chargeMeterSettings.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(chargeMeterSettings);

        ClickableItem similarPhotoDebugInfo = new ClickableItem(this, ITEM_ID_SIMILAR_PHOTO, "Similar Photos");
        similarPhotoDebugInfo.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(similarPhotoDebugInfo);

        ClickableItem chargeMonitorDebugInfo = new ClickableItem(this, ITEM_ID_CHARGE_MONITOR, "Charge Monitor");
        chargeMonitorDebugInfo.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(chargeMonitorDebugInfo);

        ClickableItem hibernateDebugInfo = new ClickableItem(this, ITEM_ID_HIBERNATE, "Hibernate Apps");
        hibernateDebugInfo.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(hibernateDebugInfo);

        ClickableItem junkDebugInfo = new ClickableItem(this, ITEM_ID_JUNK_CLEAN, "Junk Clean");
        junkDebugInfo.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(junkDebugInfo);

        ClickableItem autoBoostDebugInfo = new ClickableItem(this, ITEM_ID_AUTO_BOOST, "Auto Boost");
        autoBoostDebugInfo.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(autoBoostDebugInfo);

        // The App Diary row is added only while AppDiaryConfig reports the feature enabled. The
        // check runs once per onCreate, so a change made while the page is open shows up only
        // after the activity is created again.
        if (AppDiaryConfig.isAppDiaryEnabled()) {
            ClickableItem appDiaryDebugInfo = new ClickableItem(this, ITEM_ID_APP_DIARY, "App Diary");
            appDiaryDebugInfo.setThinkItemClickListener(itemClickListener);
            thinkListItemList.add(appDiaryDebugInfo);
        }

        ClickableItem adDebugInfo = new ClickableItem(this, ITEM_ID_ADS, "Ads");
        adDebugInfo.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(adDebugInfo);

        // The feature links get their own ThinkList and adapter. Nothing rebuilds this list after
        // onCreate, unlike the three populated sections.
        ThinkList thinkList = findViewById(R.id.st);
        thinkList.setAdapter(new ThinkListAdapter(thinkListItemList));
    }

    @Override
    public void onResume() {
        super.onResume();

        // debugChanged becomes true only through the usage-setting row, so returning from that
        // system screen opens the guide settings. Nothing in this class sets the flag back to
        // false, so every later resume repeats the call.
        if (debugChanged) {
            PermissionGuideHelper.openGuideSettings(this);
        }
    }

    @Override
    public void onDestroy() {
        // The same flag check runs once more as the page is torn down, before super.onDestroy.
        if (debugChanged) {
            PermissionGuideHelper.openGuideSettings(this);
        }

        super.onDestroy();
    }

    /**
     * Reads the current install time, user random number, GTM and Firebase Remote Config state at
     * call time. It is called from onCreate, 2000 ms after a GTM or FRC refresh, and from
     * InstallTimeDialogFragment after the install time changes.
     */
    private void populateInfoList() {
        List<ThinkListItem> thinkListItemList = new ArrayList<>();

        // Build Time
        ValueItem buildTime = new ValueItem(this, "Build Time", getBuildTime());
        thinkListItemList.add(buildTime);

        // Install Time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The stored millisecond value is shown with the pattern above in the device's default
        // time zone. Locale.US fixes the digits and separators whatever the device language, so
        // the text keeps the form yyyy-MM-dd HH:mm:ss.
        long installTimeMillis = AppPrefs.getInstallTime(this);
        String installTimeString = simpleDateFormat.format(new Date(installTimeMillis));
        ClickableItem installTimeItem = new ClickableItem(this, ITEM_ID_INSTALL_TIME, "Install Time");
        installTimeItem.setValue(installTimeString);
        installTimeItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(installTimeItem);

        // User Random Number
        ClickableItem userRandomNumberItem = new ClickableItem(this, ITEM_ID_USER_RANDOM_NUMBER, "User Random Number");
        int userRandomNumber = AppPrefs.getUserRandomNumber(this);
        userRandomNumberItem.setValue(String.valueOf(userRandomNumber));
        userRandomNumberItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(userRandomNumberItem);

        // GTM version
        ClickableItem gtmVersionItem = new ClickableItem(this, ITEM_ID_GTM_VERSION, "GTM Version");
        long currentGTMVersionId = GtmHelper.getVersionId();
        gtmVersionItem.setValue(String.valueOf(currentGTMVersionId));
        // The comment line shows one of two fixed container ids. It is chosen by the same AppPrefs
        // GTM test flag that the toggle below shows and writes.
        gtmVersionItem.setComment(AppPrefs.isGtmTestEnabled(this) ? "GTM-P9LNWWK" : "GTM-5FQBQHH");
        gtmVersionItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(gtmVersionItem);

        // Enable GTM Test
        ToggleItem enableGTMTestToggleItem = new ToggleItem(this, ITEM_ID_GTM_TEST, "Enable Gtm Test", AppPrefs.isGtmTestEnabled(this));
        // Switching this toggle stores the flag and ends the process, so the version id and
        // container comment above only change on the next launch.
        enableGTMTestToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(enableGTMTestToggleItem);

        // Misc Info
        ClickableItem miscInfoItem = new ClickableItem(this, ITEM_ID_MISC_INFOS, "Misc Infos");
        miscInfoItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(miscInfoItem);

        // Enable FRC Test版。
        ToggleItem enableFRCTestToggleItem = new ToggleItem(this, ITEM_FRC_TEST, "Enable FRC Test", RemoteConfigHelper.isTestMode());
        // The initial state comes from RemoteConfigHelper.isTestMode(), while switching writes
        // AppPrefs.setFrcTestEnabled and ends the process. The state shown next is therefore
        // whatever RemoteConfigHelper reports after the app starts again.
        enableFRCTestToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(enableFRCTestToggleItem);

        // Remote Config Version ID
        ClickableItem fetchRemoteConfigItem = new ClickableItem(this, ITEM_ID_FETCH_REMOTE_CONFIG_VERSION, "FRC Version ID");
        // String.valueOf turns the version id from RemoteConfigHelper into display text. Clicking
        // the row refreshes remote config and redraws this list 2000 ms later so a newer id can
        // appear.
        String currentFrcVersion = String.valueOf(RemoteConfigHelper.getVersionId());
        fetchRemoteConfigItem.setValue(currentFrcVersion);
        fetchRemoteConfigItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(fetchRemoteConfigItem);

        // 强制刷新frc版。
        ToggleItem forceRefreshFrcToggleItem = new ToggleItem(this, ITEM_FRC_DEV_MODE, "FRC Force Refresh", RemoteConfigHelper.isDevMode());
        // The same pattern as the FRC test toggle: the state is read from
        // RemoteConfigHelper.isDevMode(), and the switch handler writes
        // AppPrefs.setFrcTestEnabledAgain and then kills the process.
        forceRefreshFrcToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(forceRefreshFrcToggleItem);

        ThinkList thinkList = findViewById(R.id.su);
        thinkList.setAdapter(new ThinkListAdapter(thinkListItemList));
    }

    /**
     * Formats a millisecond constant compiled into the code with the same pattern and Locale.US as
     * the install time. The text never changes while the app runs, apart from the default time
     * zone used to render it.
     */
    private static String getBuildTime() {
        String buildTimeString;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        buildTimeString = simpleDateFormat.format(new Date(1569379119507L));
        return buildTimeString;
    }

    /**
     * Called from onCreate, after the fake region toggle is switched off, and from
     * FakeRegionDialogFragment after a code is saved. Each call reloads the fake region state and
     * its comment.
     */
    private void populateDebugList() {
        List<ThinkListItem> thinkListItemList = new ArrayList<>();

        // Enable Debug Log
        ToggleItem enableDebugDebugLogToggleItem = new ToggleItem(this, ITEM_ID_ENABLE_DEBUG, "Enable Debug Log",
                AppPrefs.isDebugEnabled(this));
        enableDebugDebugLogToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(enableDebugDebugLogToggleItem);

        // Use Fake Region
        ToggleItem useFakeRegionToggleItem = new ToggleItem(this, ITEM_ID_USE_FAKE_REGION, "Use Fake Region",
                !TextUtils.isEmpty(AppPrefs.getFakeRegion(this)));
        // The toggle counts as on whenever a non-empty fake region is stored; TextUtils.isEmpty
        // treats null and "" alike as off. The comment text comes from AdConfigStrings and
        // reflects the region at the time of this call.
        useFakeRegionToggleItem.setComment(AdConfigStrings.getRegionDescription(this));
        useFakeRegionToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(useFakeRegionToggleItem);

        // License
        ClickableItem licenseItem = new ClickableItem(this, ITEM_ID_LICENSE, "License");
        licenseItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(licenseItem);

        // Clear Glide Cache
        ClickableItem clearGlideCacheItem = new ClickableItem(this, ITEM_ID_CLEAR_GLIDE_CACHE, "Clear Glide Cache");
        clearGlideCacheItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(clearGlideCacheItem);

        // Enable Staging Url
        ToggleItem switchApiUrlToggleItem = new ToggleItem(this, ITEM_ID_USE_STAGING_SERVER, "Use Staging Server",
                AppPrefs.isUseStagingServer(this));
        // This toggle only writes the preference in the switch handler; no restart or refresh
        // follows.
        switchApiUrlToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(switchApiUrlToggleItem);

        // Make A Crash
        ClickableItem makeCrashItem = new ClickableItem(this, ITEM_ID_MAKE_A_CRASH, "Make a Crash");
        makeCrashItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(makeCrashItem);

        // 开启System Usage权限。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The usage-setting row exists only on API 23 (M) and newer. On older releases
            // ITEM_ID_OPEN_USAGE_SETTING can never be clicked, so debugChanged stays false and
            // onResume and onDestroy never open the guide settings.
            ClickableItem lollipopUsageItem = new ClickableItem(this, ITEM_ID_OPEN_USAGE_SETTING, "Open System Usage Setting");
            lollipopUsageItem.setThinkItemClickListener(itemClickListener);
            thinkListItemList.add(lollipopUsageItem);
        }

        // 开启通知权限
        ClickableItem KitkatUsageItem = new ClickableItem(this, ITEM_ID_OPEN_NOTIFICATION_ACCESS_SETTING, "Open Notification Access Setting");
        // The notification access row is added on every API level and opens
        // BindNotificationDialogActivity when clicked.
        KitkatUsageItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(KitkatUsageItem);

        ThinkList thinkList = findViewById(R.id.sr);
        thinkList.setAdapter(new ThinkListAdapter(thinkListItemList));
    }

    /**
     * Called from onCreate, right after the saved-space sum is reset, and 500 ms after the NC
     * debug flag is flipped. Each call reloads the formatted sum and the flag text.
     */
    private void populateOptimizeList() {
        List<ThinkListItem> thinkListItemList = new ArrayList<>();

        // Reset Optimize Record
        ClickableItem resetOptimizeRecordItem = new ClickableItem(this, ITEM_ID_RESET_OPTIMIZE_RECORD, "Reset Optimize Record");
        resetOptimizeRecordItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(resetOptimizeRecordItem);

        // Always Do Optimize
        ToggleItem alwaysOptimizeToggleItem = new ToggleItem(this, ITEM_ID_ALWAYS_OPTIMIZE, "Always Do Optimize",
                AppPrefs.isAlwaysOptimizeEnabled(this));
        alwaysOptimizeToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(alwaysOptimizeToggleItem);

        // View Promotion App Wall
        ClickableItem viewPromotionAppWallItem = new ClickableItem(this, ITEM_ID_VIEW_PROMOTION_APP_WALL, "View Promotion AppWall");
        viewPromotionAppWallItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(viewPromotionAppWallItem);

        // Reset Enable Feature Page
        ClickableItem resetEnableFeaturesPageItem = new ClickableItem(this, ITEM_ID_RESET_ENABLE_FEATURES_PAGE, "Reset Enable Features Page");
        resetEnableFeaturesPageItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(resetEnableFeaturesPageItem);

        // 清除已经清理大小的 sum
        ClickableItem clearSavedSpaceSumItem = new ClickableItem(this, ITEM_ID_CLEAR_SAVED_SPACE_SUM, "Clear Cleaned Size Sum");
        long savedSpaceSum = AppPrefs.getSavedSpaceSum(DeveloperActivity.this);
        // SizeFormatter turns the stored byte count into readable text. After the reset row is
        // clicked, the list is rebuilt and shows the formatted value of the new sum.
        String savedSpaceSumSizeString = SizeFormatter.formatSize(savedSpaceSum);
        clearSavedSpaceSumItem.setValue(savedSpaceSumSizeString);
        clearSavedSpaceSumItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(clearSavedSpaceSumItem);

        // 开启NC debug
        ClickableItem enableNCDebugItem = new ClickableItem(this, ITEM_ID_ENABLE_NC_DEBUG, "Enable NC Debug");
        // This is a clickable row, not a toggle, so its value is the text "true" or "false" from
        // String.valueOf. Clicking flips the stored flag, and the redrawn list shows the new text.
        enableNCDebugItem.setValue(String.valueOf(NotificationCleanPrefs.isDebugEnabled(DeveloperActivity.this)));
        enableNCDebugItem.setThinkItemClickListener(itemClickListener);
        thinkListItemList.add(enableNCDebugItem);

        ToggleItem enableAlwaysAddShortcutToggleItem = new ToggleItem(this, ITEM_ID_ALWAYS_ADD_SHORTCUT, "Always Add Shortcut",
                AppPrefs.isAlwaysAddShortcutEnabled(this));
        // Like the always-optimize toggle, switching only writes the AppPrefs flag.
        enableAlwaysAddShortcutToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItemList.add(enableAlwaysAddShortcutToggleItem);

        ThinkList thinkList = findViewById(R.id.so);
        thinkList.setAdapter(new ThinkListAdapter(thinkListItemList));
    }

    // Resets the phone boost and CPU cooler records
    private void clearBoostTimeAndCooler() {
        // Writes zero to both boost times and the cool-down time, and 0.0F to the last cool-down
        // temperature. The optimize list is not rebuilt afterwards, because none of its rows shows
        // these values.
        BoostTimeStore.setLastBoostTime(this, 0L);
        BoostTimeStore.setLastBoostCheckTime(this, 0L);
        CpuCoolerSettings.setLastCoolDownTemp(this, 0.0F);
        CpuCoolerSettings.setLastCoolDownTime(this, 0L);
    }

    /**
     * Field initialisers run when the activity object is constructed, before onCreate. So this
     * listener and toggleListener already exist when the populate methods attach them to rows. The
     * switch uses only the id; position plays no part in choosing the action.
     */
    private ThinkItemClickListener itemClickListener = new ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int position, int id) {
            switch (id) {
                case ITEM_ID_USER_RANDOM_NUMBER: {
                    // The current number is passed as a fragment argument, so the picker opens on
                    // the stored value.
                    RandomNumberDialogFragment.newInstance(AppPrefs.getUserRandomNumber(DeveloperActivity.this))
                            .show(getSupportFragmentManager(), "UserRandomNumberDialogFragment");
                    break;
                }
                case ITEM_ID_GTM_VERSION: {
                    // The redraw is posted a fixed 2 * 1000 = 2000 ms after the refresh call, not
                    // triggered by the refresh finishing. If the new version id is not available
                    // by then, the old one stays shown until the list is rebuilt again.
                    GtmHelper.refresh();
                    Toast.makeText(DeveloperActivity.this, "Refreshing GTM...", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The posted Runnable still runs after the page closes, so this check
                            // stops populateInfoList from building views for an activity that is
                            // already destroyed.
                            if (isDestroyed()) {
                                return;
                            }
                            populateInfoList();
                        }
                    }, 2 * 1000);
                    break;
                }
                case ITEM_ID_INSTALL_TIME: {
                    InstallTimeDialogFragment.newInstance().show(getSupportFragmentManager(), "InstallTimeDialogFragment");
                    break;
                }
                case ITEM_ID_MISC_INFOS: {
                    Intent intent = new Intent(DeveloperActivity.this, MiscInfoDebugActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_FETCH_REMOTE_CONFIG_VERSION: {
                    // Same flow as the GTM row: refresh, show a toast, then rebuild the info list
                    // after 2000 ms, unless the activity is destroyed by then.
                    RemoteConfigHelper.refresh();
                    Toast.makeText(DeveloperActivity.this, "Refreshing Firebase Remote Config...", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            populateInfoList();
                        }
                    }, 2 * 1000);
                    break;
                }
                case ITEM_ID_CLEAR_GLIDE_CACHE: {
                    // The toast appears as soon as the task is handed to TaskExecutor; nothing
                    // here waits for the cache clear to finish.
                    TaskExecutor.execute(new AlsaToGlideModule.ClearGlideCacheTask(DeveloperActivity.this));

                    Toast.makeText(DeveloperActivity.this, "Cleared!", Toast.LENGTH_SHORT).show();
                    break;
                }
                case ITEM_ID_MAKE_A_CRASH: {
                    // Crashlytics.crash() deliberately throws, so the app crashes here; the break
                    // that follows is never reached.
                    Crashlytics.getInstance().crash();
                    break;
                }
                case ITEM_ID_RESET_OPTIMIZE_RECORD: {
                    // Resets the stored boost and cool-down records through
                    // clearBoostTimeAndCooler; no toast or redraw follows.
                    clearBoostTimeAndCooler();
                    break;
                }
                case ITEM_ID_CHARGE_METER: {
                    Intent intent = new Intent(DeveloperActivity.this, AppLockDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_RESET_ENABLE_FEATURES_PAGE: {
                    // Both prompt flags are set back to false through the application context, and
                    // the toast also uses that context rather than the activity.
                    AppPrefs.setHasShownAutoBoostPrompt(getApplicationContext(), false);
                    AppPrefs.setHasShownChargeMonitorPrompt(getApplicationContext(), false);
                    Toast.makeText(getApplicationContext(), "Cleared!", Toast.LENGTH_SHORT).show();
                    break;
                }
                case ITEM_ID_CLEAR_SAVED_SPACE_SUM: {
                    AppPrefs.resetSavedSpaceSum(DeveloperActivity.this);
                    // The list is rebuilt straight after the reset, so the row's value shows the
                    // reset sum at once.
                    populateOptimizeList();
                    break;
                }
                case ITEM_ID_ENABLE_NC_DEBUG: {
                    // The new value is the negation of the stored one, so two clicks restore the
                    // original state. The optimize list is then redrawn 500 ms later to show the
                    // flipped text.
                    NotificationCleanPrefs.setDebugEnabled(DeveloperActivity.this,
                            !NotificationCleanPrefs.isDebugEnabled(DeveloperActivity.this));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            populateOptimizeList();
                        }
                    }, 500);
                    break;
                }
                case ITEM_ID_SIMILAR_PHOTO: {
                    Intent intent = new Intent(DeveloperActivity.this, SimilarPhotoDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_CHARGE_MONITOR: {
                    Intent intent = new Intent(DeveloperActivity.this, ChargeMonitorDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_HIBERNATE: {
                    Intent intent = new Intent(DeveloperActivity.this, HibernateDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_VIEW_PROMOTION_APP_WALL: {
                    break;
                }
                case ITEM_ID_JUNK_CLEAN: {
                    Intent intent = new Intent(DeveloperActivity.this, JunkCleanDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_AUTO_BOOST: {
                    Intent intent = new Intent(DeveloperActivity.this, AutoBoostDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_APP_DIARY: {
                    Intent intent = new Intent(DeveloperActivity.this, AppDiaryDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_ADS: {
                    Intent intent = new Intent(DeveloperActivity.this, AdsDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_LICENSE: {
                    Intent intent = new Intent(DeveloperActivity.this, LicenseDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_ANTIVIRUS: {
                    Intent intent = new Intent(DeveloperActivity.this, AntivirusDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ITEM_ID_OPEN_USAGE_SETTING: {
                    // The flag is set before the system screen opens, so onResume sees it when the
                    // user comes back to this page.
                    debugChanged = true;
                    PermissionGuideHelper.guideUsagePermission(DeveloperActivity.this);
                    break;
                }
                case ITEM_ID_OPEN_NOTIFICATION_ACCESS_SETTING: {
                    BindNotificationDialogActivity.start(DeveloperActivity.this);
                    break;
                }
            }
        }
    };

    /**
     * When the fake region row is clicked while isOn is false, the code-entry dialog is shown and
     * false is returned, so the toggle stays off. The row turns on only when the dialog saves a
     * code and rebuilds the debug list. Every other click returns true.
     */
    private ToggleButtonClickListener toggleListener = new ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int itemId, boolean isOn) {
            if (itemId == ITEM_ID_USE_FAKE_REGION) {
                if (!isOn) {
                    FakeRegionDialogFragment.newInstance()
                            .show(getSupportFragmentManager(), "UseFakeRegionDialogFragment");
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int itemId, boolean isOn) {
            switch (itemId) {
                case ITEM_ID_GTM_TEST: {
                    // The new value is stored and the app's own process is then killed. The page
                    // and app end immediately, and the setting only takes effect after the app is
                    // launched again. The same order holds for the two FRC cases below.
                    AppPrefs.setGtmTestEnabled(DeveloperActivity.this, isOn);
                    Process.killProcess(Process.myPid());
                    break;
                }
                case ITEM_FRC_TEST: {
                    AppPrefs.setFrcTestEnabled(DeveloperActivity.this, isOn);
                    Process.killProcess(Process.myPid());
                    break;
                }
                case ITEM_FRC_DEV_MODE: {
                    AppPrefs.setFrcTestEnabledAgain(DeveloperActivity.this, isOn);
                    Process.killProcess(Process.myPid());
                    break;
                }
                case ITEM_ID_ENABLE_DEBUG: {
                    // Unlike the test toggles, this takes effect at once: the preference is saved
                    // and Logger2 is switched on or off in the running process, with no restart.
                    AppPrefs.setDebugEnabled(DeveloperActivity.this, isOn);
                    if (isOn) {
                        Logger2.enableDebugLog();
                    } else {
                        Logger2.disableDebugLog();
                    }
                    break;
                }
                case ITEM_ID_USE_FAKE_REGION: {
                    // Switching off stores null as the fake region, and the debug list is rebuilt
                    // so the toggle and the region comment match. Switching on is handled by
                    // FakeRegionDialogFragment instead, so an isOn of true does nothing here.
                    if (!isOn) {
                        AppPrefs.setFakeRegion(DeveloperActivity.this, null);
                        populateDebugList();
                    }
                    break;
                }
                case ITEM_ID_USE_STAGING_SERVER: {
                    // Only the preference is written; no restart follows, unlike the GTM and FRC
                    // toggles.
                    AppPrefs.setUseStagingServer(DeveloperActivity.this, isOn);
                    break;
                }
                case ITEM_ID_ALWAYS_OPTIMIZE: {
                    AppPrefs.setAlwaysOptimizeEnabled(DeveloperActivity.this, isOn);
                    break;
                }
                case ITEM_ID_ALWAYS_ADD_SHORTCUT: {
                    AppPrefs.setAlwaysAddShortcutEnabled(DeveloperActivity.this, isOn);
                    break;
                }
            }
        }
    };


    /**
     * A dialog for choosing a new user random number. The current value comes in the
     * "currentNumber" argument, and confirming saves the choice and ends the process.
     */
    public static final class RandomNumberDialogFragment extends BaseDialogFragment {

        public static RandomNumberDialogFragment newInstance(int currentRandomNumber) {
            RandomNumberDialogFragment fragment = new RandomNumberDialogFragment();
            Bundle args = new Bundle();
            args.putInt("currentNumber", currentRandomNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity activity = getActivity();
            // With no host activity or no arguments, there is nothing to show or no value to start
            // from, so the base class's fallback dialog is returned instead.
            if (activity == null) {
                return createFallbackDialog();
            }

            Bundle arguments = getArguments();
            if (arguments == null) {
                return createFallbackDialog();
            }

            FrameLayout frameLayout = new FrameLayout(getActivity());

            final NumberPicker numberPicker = new NumberPicker(getActivity());
            final int maxNumber = 99;
            final int minNumber = 0;
            // The picker range is 0 to 99 and does not wrap. A stored value outside that range is
            // clamped by NumberPicker.setValue, so 150 opens at 99 and -5 at 0.
            numberPicker.setMaxValue(maxNumber);
            numberPicker.setMinValue(minNumber);
            numberPicker.setWrapSelectorWheel(false);

            // getInt returns 0 when the key is missing, but newInstance always puts it, so the
            // stored number is what arrives here.
            int currentNumber = arguments.getInt("currentNumber");
            numberPicker.setValue(currentNumber);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            // WRAP_CONTENT keeps the picker at its natural width, and CENTER_HORIZONTAL centres it
            // inside the FrameLayout that serves as the dialog's custom view.
            numberPicker.setLayoutParams(lp);

            frameLayout.addView(numberPicker);

            Builder builder = new Builder(getActivity());
            builder.title = "User Random Number";
            builder.customView = frameLayout;
            // The negative button has no listener of its own and only closes the dialog; nothing
            // is saved.
            return builder.setNegativeButton(R.string.co, null)
                    .setPositiveButton(R.string.tw, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The value is read when the button is pressed, so the saved number is
                            // whatever the wheel shows at that moment. The process is then killed,
                            // so the new number is used after the app restarts.
                            int newRandomNumber = numberPicker.getValue();
                            AppPrefs.setUserRandomNumber(getContext(), newRandomNumber);
                            Process.killProcess(Process.myPid());
                        }
                    }).create();
        }
    }

    /**
     * Offers two fixed install-time choices and rebuilds the host's info list after either one is
     * written.
     */
    public static final class InstallTimeDialogFragment extends BaseDialogFragment {

        public static InstallTimeDialogFragment newInstance() {
            return new InstallTimeDialogFragment();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            List<DialogListItem> dialogListItemList = new ArrayList<>();
            // The switch below expects which to be 0 for the first entry and 1 for the second,
            // which matches both the ids and the order used here.
            dialogListItemList.add(new DialogListItem(0, "Reset to Show Ads"));
            dialogListItemList.add(new DialogListItem(1, "Set to Current"));

            Builder builder = new Builder(getActivity());
            builder.title = "Change Install Time";
            return builder.setItems(dialogListItemList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            // 2000-01-01 00:00:00 UTC
                            AppPrefs.setInstallTime(getActivity(), 946684800000L);
                            // After the write, the Install Time row is redrawn through
                            // populateInfoList. The null check skips the redraw if the fragment
                            // has lost its activity.
                            if (getActivity() != null) {
                                ((DeveloperActivity) getActivity()).populateInfoList();
                            }
                            break;
                        }
                        case 1: {
                            // Stores the current clock time, so the Install Time row then shows
                            // the moment the option was chosen.
                            AppPrefs.setInstallTime(getActivity(), System.currentTimeMillis());
                            if (getActivity() != null) {
                                ((DeveloperActivity) getActivity()).populateInfoList();
                            }
                            break;
                        }
                    }
                }
            }).create();
        }
    }

    /**
     * Collects a country code for the fake region. The real confirm handling lives in onResume, so
     * empty input can keep the dialog open.
     */
    public static final class FakeRegionDialogFragment extends BaseDialogFragment<DeveloperActivity> {

        /**
         * Created in onCreateDialog, which runs before onResume. That ordering is what the
         * positive-button handler relies on when it reads this field.
         */
        private MaterialEditText countryCodeInput;

        public static FakeRegionDialogFragment newInstance() {
            return new FakeRegionDialogFragment();
        }

        @Override
        public void onResume() {
            super.onResume();

            // 需要修改确定按钮的点击逻辑。原版会在点击后立即反回，我们则需要在输入非法时不返回
            // 所以要在onResume时重新建立监听才可以。
            AlertDialog dialog = (AlertDialog) getDialog();
            // onResume runs again after every pause, so this listener is set each time; each call
            // simply replaces the one before.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeveloperActivity activity = (DeveloperActivity) getActivity();
                    String countryCode = countryCodeInput.getText().toString().trim();
                    // The text is trimmed before the check, so input made only of spaces, such as
                    // "   ", counts as empty. The field shakes and the dialog stays open.
                    if (TextUtils.isEmpty(countryCode)) {
                        Animation disShake = AnimationUtils.loadAnimation(activity, R.anim.a6);
                        countryCodeInput.startAnimation(disShake);
                    } else {
                        // The entry, trimmed before the empty check, is upper-cased before it is
                        // stored, so " us" is saved as "US". The debug list is then rebuilt so the
                        // toggle and region comment pick up the new code before the dialog closes.
                        countryCode = countryCode.toUpperCase(Locale.US);
                        AppPrefs.setFakeRegion(activity, countryCode);
                        activity.populateDebugList();
                        // The dialog is closed only after the code is stored and the debug list is
                        // rebuilt, so the page already shows the toggle as on when the dialog
                        // disappears.
                        FakeRegionDialogFragment.this.dismiss();
                    }
                }
            });
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a context the input view cannot be built, so the base class's fallback
            // dialog is returned.
            if (getContext() == null) {
                return createFallbackDialog();
            }

            countryCodeInput = new MaterialEditText(getContext());
            countryCodeInput.setMetTextColor(ContextCompat.getColor(getContext(), R.color.gl));
            countryCodeInput.setFloatingLabel(2);
            countryCodeInput.setHint("Country Code");
            countryCodeInput.setFloatingLabelText(null);
            // A single line keeps the Enter key from adding line breaks to the country code.
            countryCodeInput.setSingleLine(true);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The left and right margins share one dimension resource and the top and bottom
            // margins share the other.
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.h8), getResources().getDimensionPixelSize(R.dimen.h9),
                    getResources().getDimensionPixelSize(R.dimen.h8), getResources().getDimensionPixelSize(R.dimen.h9));
            countryCodeInput.setLayoutParams(layoutParams);

            Builder builder = new Builder(getActivity());
            builder.title = "Fake Region";
            builder.customView = countryCodeInput;
            // A positive button must be defined here so that getButton(BUTTON_POSITIVE) in
            // onResume finds it and can replace its click handling. No negative button is added.
            return builder.setPositiveButton(R.string.rs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the click logic is in onResume method
                }
            }).create();
        }

    }
}
