/*
 * Checks the app start and the home screen under Robolectric: the application object and its
 * receivers, the landing screen, MainActivity's three tabs and what each entry starts. It also
 * covers a deep link, the rate dialog, the remove-ads offer and Back. home builds MainActivity and
 * lets its startup posts run. next takes the next started activity's class name, and open clicks
 * an entry after the grids' 1 s click guard and reports what the click started. next consumes the
 * intent it reads, so each check sees only what was started after the previous one.
 */
package com.alsato.boost.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.adjust.sdk.Adjust;
import com.alsato.boost.R;
import com.alsato.boost.antivirus.ui.activity.AntivirusMainActivity;
import com.alsato.boost.appdiary.ui.activity.AppDiaryActivity;
import com.alsato.boost.application.MainApplication;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.common.receiver.PackageChangeReceiver;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.devicestatus.ui.activity.DeviceStatusActivity;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.main.ui.activity.EnableFeaturesActivity;
import com.alsato.boost.main.ui.activity.LandingActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.main.ui.activity.PrivacyPolicyActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.activity.SuggestRemoveAdsActivity;
import com.alsato.boost.main.ui.activity.developer.DeveloperActivity;
import com.alsato.boost.main.ui.rate.RateDialogFragment;
import com.alsato.boost.main.ui.view.AdvancedToolsGridView;
import com.alsato.boost.main.ui.view.FeaturesGridView;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.ConfigSource;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.ad.MapConfigSource;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The start and the home screen: the app starts, the landing screen hands on, the three tabs show
 * and their entries open their screens, a deep link opens its page and Back asks before leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static MainActivity home(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Half a second of looper time runs the work MainActivity posts at startup, including any
        // prompt screen it starts.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing more was started. An intent without a component would throw
        // here, so such intents are read directly in the tests.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Clicks a view after the 1 s guard of the grids, then reads the screen it started.
     */
    private static String open(Activity activity, View view) {
        // Each call moves the clock 2 s, so no two clicks in a row fall within 1 s of each other
        // and the guard lets every one through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // performClick returns true only when a click listener ran, so an entry with no listener
        // fails here.
        assertTrue(view.performClick());
        return next(activity);
    }

    @Test
    public void appStartsThroughItsLastStep() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof MainApplication);
        boolean packageReceiverRegistered = false;
        // Searches every receiver registered on the application for a PackageChangeReceiver.
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.broadcastReceiver;
            packageReceiverRegistered |= receiver instanceof PackageChangeReceiver;
        }
        assertTrue(packageReceiverRegistered);
        // The application's MemoryColorManager must be subscribed to the default EventBus.
        assertTrue(EventBus.getDefault().isRegistered(MemoryColorManager.getInstance(application)));
        // Online, the start hands attribution tracking its config.
        assertSame(application, ReflectionHelpers.getField(Adjust.config, "context"));
    }

    @Test
    public void landingHandsOnToHome() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Within 4 s of looper time the landing screen starts MainActivity and finishes itself.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next(landing));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void homeOffersTheFeaturesScreenUntilItsPromptsWereShown() {
        Application application = RuntimeEnvironment.getApplication();
        // While the auto boost prompt is marked as not shown, home opens EnableFeaturesActivity
        // first. After R.id.hb is pressed there, a new home starts nothing.
        AppPrefs.setHasShownAutoBoostPrompt(application, false);
        assertEquals(EnableFeaturesActivity.class.getName(), next(home(null)));
        Robolectric.buildActivity(EnableFeaturesActivity.class).setup().get().findViewById(R.id.hb).performClick();
        assertNull(next(home(null)));
    }

    @Test
    public void homeShowsThreeTabs() {
        MainActivity activity = home(null);
        TabLayout tabLayout = activity.findViewById(R.id.a0e);
        ViewPager viewPager = activity.findViewById(R.id.sn);
        // The tab bar and the pager must agree on three pages.
        assertEquals(3, tabLayout.getTabCount());
        assertEquals(3, viewPager.getAdapter().getCount());
        // Views from all three pages can be found in the activity at the same time.
        assertNotNull(activity.findViewById(R.id.n1));
        assertNotNull(activity.findViewById(R.id.sy));
        assertNotNull(activity.findViewById(R.id.a0l));
    }

    @Test
    public void entryTabOpensItsScreens() {
        MainActivity activity = home(null);
        FeaturesGridView grid = activity.findViewById(R.id.f1);
        // Grid entries 1 to 6 open junk clean, memory scan, CPU cooler, battery saver, app manager
        // and antivirus; entry 0 is not clicked.
        assertEquals(ScanJunkActivity.class.getName(), open(activity, grid.featureViews.get(1)));
        assertEquals(ScanMemoryActivity.class.getName(), open(activity, grid.featureViews.get(2)));
        assertEquals(CpuCoolerActivity.class.getName(), open(activity, grid.featureViews.get(3)));
        assertEquals(BatterySaverLandingActivity.class.getName(), open(activity, grid.featureViews.get(4)));
        assertEquals(AppManagerActivity.class.getName(), open(activity, grid.featureViews.get(5)));
        assertEquals(AntivirusMainActivity.class.getName(), open(activity, grid.featureViews.get(6)));
        // The primary button scans memory unless the config puts junk cleaning on the home screen.
        assertEquals(ScanMemoryActivity.class.getName(), open(activity, activity.findViewById(R.id.n1)));
        // The title bar's app lock button.
        assertEquals(InitAppLockActivity.class.getName(), open(activity, activity.findViewById(R.id.ib_right_button)));
    }

    @Test
    public void advancedTabOpensItsScreens() {
        // The companion vault app's item shows only while that app is installed.
        PackageInfo vault = new PackageInfo();
        vault.packageName = "com.welvelix.galleryvault";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vault);
        MainActivity activity = home(null);
        AdvancedToolsGridView grid = activity.findViewById(R.id.sy);
        // Advanced grid items 1 to 6 are checked by position, and the tools and promotion lists
        // are checked by item id.
        assertEquals(InitAppLockActivity.class.getName(), open(activity, grid.itemViews.get(1)));
        assertEquals(NetworkAnalysisMainActivity.class.getName(), open(activity, grid.itemViews.get(2)));
        assertEquals(SimilarPhotoMainActivity.class.getName(), open(activity, grid.itemViews.get(3)));
        assertEquals(AppManagerActivity.class.getName(), open(activity, grid.itemViews.get(4)));
        assertEquals(GameBoostMainActivity.class.getName(), open(activity, grid.itemViews.get(5)));
        assertEquals(NotificationCleanMainActivity.class.getName(), open(activity, grid.itemViews.get(6)));
        ThinkList tools = activity.findViewById(R.id.se);
        assertEquals(AppDiaryActivity.class.getName(), open(activity, item(tools, 201)));
        assertEquals(ClipboardManagerActivity.class.getName(), open(activity, item(tools, 203)));
        assertEquals(WebBrowserActivity.class.getName(), open(activity, item(tools, 204)));
        ThinkList promotion = activity.findViewById(R.id.sg);
        assertEquals(ThinkAppWallActivity.class.getName(), open(activity, item(promotion, 1)));
        // The vault item is checked by its data and its open_from extra, so its intent is read
        // directly instead of through next.
        item(activity.findViewById(R.id.si), 301).performClick();
        Intent vaultIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("thgv://open", vaultIntent.getDataString());
        assertEquals("AlsaTo", vaultIntent.getStringExtra("open_from"));
    }

    @Test
    public void moreTabOpensItsScreens() {
        // The developer console's item shows once its debug switch is on.
        AppPrefs.setDebugEnabled(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = home(null);
        ThinkList menu = activity.findViewById(R.id.sh);
        assertEquals(DeveloperActivity.class.getName(), open(activity, item(menu, 6)));
        // Item 5 starts an ACTION_SENDTO intent; only its action is checked, so it is read
        // directly.
        item(menu, 5).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(DeviceStatusActivity.class.getName(), open(activity, item(menu, 1)));
        assertEquals(SettingsActivity.class.getName(), open(activity, item(menu, 2)));
        assertEquals(PrivacyPolicyActivity.class.getName(), open(activity, item(menu, 3)));
        // Item 4 shows the rate dialog as a tagged fragment once the main looper runs.
        item(menu, 4).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FCRateStarsDialogFragment"));
    }

    @Test
    public void rateDialogIgnoresATapWhileItsStarsSweepAgainAfterAReturn() {
        // A bare AppCompatActivity hosts the dialog so that only the dialog's own behaviour is
        // under test.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        RateDialogFragment.newInstance().showSafely(host.get(), "FCRateStarsDialogFragment");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The user leaves and comes back during the first sweep; the tap falls in the second one.
        host.pause().stop().restart().start().resume();
        // The tap comes 1.7 s after the return, inside the second sweep. It must be ignored: the
        // dialog stays open and nothing is started.
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        DialogFragment dialog = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("FCRateStarsDialogFragment");
        dialog.getDialog().findViewById(R.id.btn_primary).performClick();
        assertTrue(dialog.getDialog().isShowing());
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void removingAdsIsOfferedOnTheSixthLaunchAndFromTheMoreTab() {
        ConfigManager configManager = ConfigManager.getInstance();
        // Keeps the app's config source and parser so they can be restored before the asserts.
        // That way a failing check cannot leave the singleton ConfigManager on the test map.
        ConfigSource appConfig = configManager.controller;
        ConfigValueParser appParser = configManager.parser;
        MapConfigSource config = new MapConfigSource();
        config.values.put("fc_RemoveAdsEnabled", "true");
        configManager.setSource(config, new ConfigValueParser(0, config.getSourceName()));
        // Five earlier launches make this home the sixth launch.
        AppPrefs.setLaunchTimes(RuntimeEnvironment.getApplication(), 5);
        MainActivity activity = home(null);
        // The prompt is read before the click, so it is the first intent home started. The upgrade
        // screen then comes from item 0 of the More tab.
        String prompt = next(activity);
        String upgrade = open(activity, item(activity.findViewById(R.id.sh), 0));
        configManager.setSource(appConfig, appParser);
        assertEquals(SuggestRemoveAdsActivity.class.getName(), prompt);
        assertEquals(FCLicenseUpgradeActivity.class.getName(), upgrade);
    }

    @Test
    public void deepLinkOpensItsFeaturePage() {
        // The action names the feature page, and home starts that page at once.
        MainActivity activity = home(new Intent("action_jump_feature_page_cpu_cooler"));
        assertEquals(CpuCoolerActivity.class.getName(), next(activity));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = home(null);
        // The first Back press leaves the screen open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The second press shows the exit reminder dialog instead of finishing.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Junk has never been cleaned, so the exit dialog suggests junk clean.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ExitReminderDialogFragment"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Finds a ThinkListItem among the list's direct children by its item id. A missing id fails
     * with an AssertionError that names it.
     */
    private static View item(ThinkList list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ThinkListItem && ((ThinkListItem) child).getItemId() == id) {
                return child;
            }
        }
        throw new AssertionError("No list item " + id);
    }
}
