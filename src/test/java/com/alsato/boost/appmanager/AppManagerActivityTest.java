/*
 * Robolectric tests for the app manager screen: its three sorted tabs, search, shared selection,
 * uninstall, backup and the per-app dialog. setUp writes a zero-filled APK file of a set size for
 * each of four packages, one flagged as a system app, so the shown sizes and backup copies can be
 * checked against byte counts. openScreen waits until the background load fills the tabs. The
 * tests then reach each tab's event handler through the ViewPager adapter, click rows and
 * checkboxes, press dialogs found by fragment tag and read the intents recorded on the
 * application's shadow.
 */
package com.alsato.boost.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.core.AppManagerUtils;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.adapter.AppTabPagerAdapter;
import com.alsato.boost.appmanager.ui.fragment.AppManagerEventHandler;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    private static final String GAMMA = "com.example.gamma";
    /**
     * Granted either after the permission request or up front, before backup is started from the
     * app dialog.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Name order Alpha, Beta, Gamma; size order Beta, Gamma, Alpha; date order Gamma, Beta, Alpha.
        install(ALPHA, "Alpha", 10_000, 1_000_000L, 0);
        install(BETA, "Beta", 30_000, 2_000_000L, 0);
        install(GAMMA, "Gamma", 20_000, 3_000_000L, 0);
        // The system package has the smallest APK and the newest date, yet it appears in no tab,
        // which holds three names each.
        install("com.example.system", "System", 5_000, 4_000_000L, ApplicationInfo.FLAG_SYSTEM);
    }

    /**
     * The APK file holds apkSize zero bytes and sourceDir points at it, so its length equals
     * apkSize. For example, Alpha's file is 10,000 bytes.
     */
    private void install(String packageName, String label, int apkSize, long date, int flags) throws IOException {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkSize]);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        // The value used as the app's date, which gives the date tab its order.
        packageInfo.lastUpdateTime = date;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.sourceDir = apk.getAbsolutePath();
        packageInfo.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    /**
     * Unlike AppLockTestEnv.waitFor, this asserts the condition at the end, so a timeout after
     * about 3 seconds (100 rounds of 30 ms) fails the test.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private AppManagerActivity openScreen() throws Exception {
        final AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // Waits for the loaded app list, a created handler for the third tab, and rows in the
        // first tab, since any of them can still be missing right after setup.
        waitUntil(() -> activity.getAppList() != null && tab(activity, 2) != null && tab(activity, 0).adapter.getItemCount() > 0);
        return activity;
    }

    private static AppManagerEventHandler tab(AppManagerActivity activity, int position) {
        // The pager adapter hands out the event handler for a tab position, which may be null
        // until that tab exists.
        return ((AppTabPagerAdapter) ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.a0e)).getAdapter()).getEventHandler(position);
    }

    private static List<String> names(AppManagerEventHandler handler) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : handler.adapter.getApps()) {
            names.add(app.appName);
        }
        return names;
    }

    /**
     * Lays the list out at 1080 by 1920 so its rows exist. The index counts on-screen children,
     * which matches the adapter position only while the list is not scrolled.
     */
    private static View row(AppManagerEventHandler handler, int index) {
        RecyclerView list = handler.getView().findViewById(R.id.appmanager_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so pending dialog transactions commit. It returns null when no fragment has the
     * tag, which lets tests assert that a dialog is absent.
     */
    private static AlertDialog dialog(AppManagerActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the dismissal and any fragment the click adds take effect
        // before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next activity start recorded on the application, or null when none remain.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tabsListUserAppsWithNameSizeAndDateSortedByTheirOrder() throws Exception {
        AppManagerActivity activity = openScreen();

        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(tab(activity, 0)));
        // The size tab is found through getSizeTabPosition. Other tests use position 1 for it and
        // 2 for the date tab.
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(tab(activity, AppTabPagerAdapter.getSizeTabPosition())));
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), names(tab(activity, 2)));
        View first = row(tab(activity, 0), 0);
        assertEquals("Alpha", text(first, R.id.appmanager_item_name));
        assertEquals(SizeFormatter.formatSize(10_000), text(first, R.id.appmanager_item_size));
        // Only checks that a date is shown, since its format is not fixed by this test.
        assertFalse(text(first, R.id.appmanager_item_date).isEmpty());
    }

    @Test
    public void searchFiltersEveryTab() throws Exception {
        final AppManagerActivity activity = openScreen();
        TitleBar titleBar = activity.findViewById(R.id.sa);

        // Search mode is entered before the text is set, and the filter reaches the name and size
        // tabs alike.
        titleBar.setTitleMode(TitleBar.TitleMode.Search);
        titleBar.setSearchText("gam");
        waitUntil(() -> names(tab(activity, 0)).equals(Arrays.asList("Gamma")) && names(tab(activity, 1)).equals(Arrays.asList("Gamma")));

        // Leaving search mode clears the filter, so the date tab is back to all three apps.
        titleBar.setTitleMode(TitleBar.TitleMode.View);
        waitUntil(() -> names(tab(activity, 2)).size() == 3);
    }

    @Test
    public void selectionIsSharedAcrossTabs() throws Exception {
        AppManagerActivity activity = openScreen();

        // Alpha is the first row of the name tab and the last row of the size tab.
        row(tab(activity, 0), 0).findViewById(R.id.appmanager_item_check).performClick();

        // Size order is Beta, Gamma, Alpha, so Alpha is row 2 of the size tab and Beta, row 0,
        // stays unchecked.
        assertTrue(((CheckBox) row(tab(activity, 1), 2).findViewById(R.id.appmanager_item_check)).isChecked());
        assertFalse(((CheckBox) row(tab(activity, 1), 0).findViewById(R.id.appmanager_item_check)).isChecked());
        assertTrue(activity.isSelectionMode());
        TextView uninstall = activity.findViewById(R.id.c2);
        // The uninstall button label is formatted with the number of selected apps, 1 here.
        assertEquals(activity.getString(R.string.a1s, 1), uninstall.getText().toString());
        assertTrue(uninstall.isEnabled());
        assertTrue(activity.findViewById(R.id.at).isEnabled());
    }

    @Test
    public void uninstallAsksWithTheSpaceThenDeletesEachSelectedAppAndTheListFollows() throws Exception {
        final AppManagerActivity activity = openScreen();
        // Rows 0 and 1 of the name tab are Alpha and Beta, 10,000 and 30,000 bytes, so the confirm
        // message must show 2 apps and 40,000 bytes.
        row(tab(activity, 0), 0).findViewById(R.id.appmanager_item_check).performClick();
        row(tab(activity, 0), 1).findViewById(R.id.appmanager_item_check).performClick();

        activity.findViewById(R.id.c2).performClick();
        AlertDialog confirm = dialog(activity, "uninstall_confirm_dialog");
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("2") && message.contains(SizeFormatter.formatSize(40_000)));
        clickPositive(confirm);

        List<String> deleted = new ArrayList<>();
        // Deletes arrive one at a time. Each ACTION_DELETE is recorded, the package is removed
        // from the shadow package manager, and the result is reported with request code 1 before
        // the next intent is read.
        for (int i = 0; i < 2; i++) {
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_DELETE, intent.getAction());
            String packageName = intent.getData().getSchemeSpecificPart();
            deleted.add(packageName);
            shadowOf(app.getPackageManager()).removePackage(packageName);
            activity.onActivityResult(1, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No third delete follows the two selected apps.
        assertNull(nextStarted());
        // Only which packages were deleted is checked, not their order.
        assertTrue(deleted.containsAll(Arrays.asList(ALPHA, BETA)));
        waitUntil(() -> names(tab(activity, 0)).equals(Arrays.asList("Gamma")) && names(tab(activity, 2)).equals(Arrays.asList("Gamma")));
        // With the selection gone, the uninstall button turns disabled.
        assertFalse(activity.findViewById(R.id.c2).isEnabled());
    }

    @Test
    public void backupAsksForStorageThenCopiesEachSelectedApkWithProgressAndNamesTheFolder() throws Exception {
        final AppManagerActivity activity = openScreen();
        // Rows 0 and 2 of the name tab select Alpha and Gamma.
        row(tab(activity, 0), 0).findViewById(R.id.appmanager_item_check).performClick();
        row(tab(activity, 0), 2).findViewById(R.id.appmanager_item_check).performClick();

        activity.findViewById(R.id.at).performClick();
        // Storage is not yet granted, so the click starts the permission request activity and no
        // backup confirmation appears.
        Intent request = nextStarted();
        assertEquals(RuntimePermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        assertNull(dialog(activity, "backup_confirm_dialog"));
        shadowOf(app).grantPermissions(STORAGE);
        // The result is broadcast synchronously with the request's own id and a granted flag, and
        // the confirmation dialog follows.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(RuntimePermissionHelper.ACTION_RESULT)
                .putExtra(RuntimePermissionHelper.EXTRA_REQUEST_ID, request.getIntExtra(RuntimePermissionHelper.EXTRA_REQUEST_ID, -1))
                .putExtra(RuntimePermissionHelper.EXTRA_GRANTED, true));

        // The copy waits until the progress dialog has been seen.
        final List<Runnable> copies = new ArrayList<>();
        // Collects AsyncTask work instead of running it, so the progress dialog can be checked
        // while the copy has not yet started.
        ShadowPausedAsyncTask.overrideExecutor(copies::add);
        clickPositive(dialog(activity, "backup_confirm_dialog"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("backup_apk_progress_dialog"));
        assertEquals(1, copies.size());
        // Runs the single queued copy on the test thread, then waits for the result dialog.
        copies.get(0).run();
        waitUntil(() -> dialog(activity, "backup_apk_result_dialog") != null);

        File backupDir = new File(AppManagerUtils.getBackupDirPath());
        // Each copy is named label_version.apk and keeps the source length, 10,000 bytes for Alpha
        // and 20,000 for Gamma.
        assertEquals(10_000, new File(backupDir, "Alpha_1.0.apk").length());
        assertEquals(20_000, new File(backupDir, "Gamma_1.0.apk").length());
        View result = dialog(activity, "backup_apk_result_dialog").findViewById(R.id.tt);
        assertTrue(((TextView) result).getText().toString().contains(backupDir.getAbsolutePath()));
        // Once the copy finishes, the progress dialog has been removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("backup_apk_progress_dialog"));
    }

    @Test
    public void appDialogShowsDetailsAndItsActions() throws Exception {
        final AppManagerActivity activity = openScreen();
        // Granted up front, so the backup action in the dialog runs without the permission
        // request.
        shadowOf(app).grantPermissions(STORAGE);

        // Row 1 of the name tab is Beta, whose APK is 30,000 bytes and version 1.0.
        row(tab(activity, 0), 1).performClick();
        AlertDialog details = dialog(activity, "app_action_dialog");
        assertEquals("Beta", ((TextView) details.findViewById(R.id.tk)).getText().toString());
        assertEquals(BETA, ((TextView) details.findViewById(R.id.wd)).getText().toString());
        assertEquals(SizeFormatter.formatSize(30_000), ((TextView) details.findViewById(R.id.tp)).getText().toString());
        assertEquals("1.0", ((TextView) details.findViewById(R.id.tq)).getText().toString());

        details.findViewById(R.id.a00).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names the package as the scheme-specific part of its data URI.
        assertEquals(BETA, settings.getData().getSchemeSpecificPart());

        // Each action closes the dialog, so the row is clicked again to reopen it before the next
        // action.
        row(tab(activity, 0), 1).performClick();
        dialog(activity, "app_action_dialog").findViewById(R.id.zz).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the package as an id= parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + BETA));

        row(tab(activity, 0), 1).performClick();
        dialog(activity, "app_action_dialog").findViewById(R.id.yj).performClick();
        // A backup from the dialog leads to the result dialog, and Beta_1.0.apk then exists in the
        // backup folder.
        waitUntil(() -> dialog(activity, "backup_apk_result_dialog") != null);
        assertTrue(new File(AppManagerUtils.getBackupDirPath(), "Beta_1.0.apk").isFile());

        row(tab(activity, 0), 1).performClick();
        // The dialog's positive button deletes the app, starting an ACTION_DELETE for Beta alone.
        clickPositive(dialog(activity, "app_action_dialog"));
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(BETA, delete.getData().getSchemeSpecificPart());
    }
}
