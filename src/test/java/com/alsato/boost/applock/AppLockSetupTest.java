/*
 * Robolectric tests that drive the app lock screens from outside and check what they store and
 * start. Before each test, setUp clears the app lock singletons through AppLockTestEnv and then
 * installs WhatsApp and Notes as launcher apps. The order matters, because a controller fetched
 * before the reset would carry state from an earlier test. Each test builds an activity, feeds it
 * touches or clicks through the helpers below, and waits with AppLockTestEnv.waitFor while lists
 * load or saves run in the background. It then checks preferences, the controller's locked
 * packages and the intents the shadows recorded.
 */
package com.alsato.boost.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.applock.business.AppLockSyncReceiver;
import com.alsato.boost.applock.business.PackageHashHelper;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.config.AppLockPreferences;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.ui.activity.AddAppLockActivity;
import com.alsato.boost.applock.ui.activity.AppLockDeveloperActivity;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.BreakInAlertPermissionGuideActivity;
import com.alsato.boost.applock.ui.activity.ChooseLockPatternActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockGuideActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;
import com.alsato.boost.applock.ui.activity.InitLockPatternActivity;
import com.alsato.boost.applock.ui.activity.RecommendToLockDialogActivity;
import com.alsato.boost.applock.ui.adapter.AppLockAdapter;
import com.alsato.boost.applock.ui.adapter.InitAppLockAdapter;
import com.alsato.boost.applock.ui.fragment.AppLockAppListFragment;
import com.alsato.boost.applock.ui.fragment.AppLockSystemAppListFragment;
import com.alsato.boost.applock.ui.fragment.AppLockToolsFragment;
import com.alsato.boost.applock.ui.view.PatternLockViewFixed;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.util.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * App lock from its first run: setup, the three tabs, adding apps, the permission prompts, the
 * suggestion on install and the developer reset.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {
    /**
     * The application context returned by AppLockTestEnv.setUp, which also sits in
     * AppGlobals.applicationContext.
     */
    private Context context;
    /**
     * Fetched only after AppLockTestEnv.setUp has cleared the static instance fields, so it never
     * holds the locked list of an earlier test.
     */
    private AppLockController controller;

    @Before
    public void setUp() {
        // Must come first: it nulls the singletons and drains the services recorded at application
        // start, so later getNextStartedService calls only see what the test caused.
        context = AppLockTestEnv.setUp();
        controller = AppLockController.getInstance(context);
        // Several tests count on exactly these two launcher apps, such as the setup list of size 2
        // and the locked list after two adds.
        AppLockTestEnv.installLauncherApp("com.whatsapp", "WhatsApp");
        AppLockTestEnv.installLauncherApp("com.example.notes", "Notes");
    }

    /**
     * Draws the pattern through the dots with these ids, 0 to 8 row by row.
     */
    public static void draw(PatternLockViewFixed view, int... dots) {
        // One timestamp serves as both down time and event time for every event, so the whole
        // drawing reads as a single gesture.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Maps a dot id to the centre of its cell in a 3 by 3 grid: column is id % 3 and row
            // is id / 3. For example, dot 5 on a 300 by 300 view gives column 2 and row 1, so x =
            // 300 * 2.5 / 3 = 250 and y = 300 * 1.5 / 3 = 150.
            float x = view.getWidth() * (dots[i] % 3 + 0.5f) / 3;
            float y = view.getHeight() * (dots[i] / 3 + 0.5f) / 3;
            // The first dot presses and each later dot moves. A single dot gets a DOWN followed at
            // once by an UP at the same point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            // The UP is sent only after the last dot, at that dot's position, which ends the
            // pattern. With no dots, no event is sent at all.
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Grants usage access and the overlay and marks app lock initialized before building, so the
     * permission dialogs checked in mainScreenAsksForUsageAccessThenForTheOverlay do not appear in
     * tab tests.
     */
    private AppLockMainActivity openMainScreen() {
        AppLockTestEnv.grantPermissions(true, true);
        AppLockConfig.setInitialized(context, true);
        return Robolectric.buildActivity(AppLockMainActivity.class).setup().get();
    }

    /**
     * Returns the first attached fragment of the given type and fails the test with the type's
     * name when the main screen holds none.
     */
    private static <T extends Fragment> T fragment(AppLockMainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /**
     * Looks only at the direct children of the list and matches the ThinkListItem item id, not the
     * child position.
     */
    private static void clickItem(ThinkList list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ThinkListItem && ((ThinkListItem) child).getItemId() == id) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("No item " + id);
    }

    /**
     * A RecyclerView that has not been measured and laid out has no view holders, and
     * findViewHolderForAdapterPosition would return null. Forcing a 480 by 800 layout binds the
     * rows, so the position asked for must fit in those 800 pixels.
     */
    private static void clickRow(View root, int recyclerId, int position) {
        RecyclerView recyclerView = root.findViewById(recyclerId);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Idling the main looper first lets the pending fragment transaction commit, so the dialog can
     * be found by tag. The item is then picked by position with a null view and an id equal to the
     * position.
     */
    private static void chooseItem(Activity activity, String tag, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        ListView listView = ((AlertDialog) dialog.getDialog()).getListView();
        listView.performItemClick(null, position, position);
    }

    @Test
    public void firstOpenShowsTheAppsWithTheRecommendedOnesTickedThenThePattern() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // App lock starts uninitialized here, so opening it from a plain activity leads to the
        // setup screen rather than the main one.
        AppLockController.openAppLock(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InitAppLockActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the setup screen from the very intent that was started, so any extras it carries
        // arrive as they would.
        InitAppLockActivity activity = Robolectric.buildActivity(InitAppLockActivity.class, intent).setup().get();
        InitAppLockAdapter adapter = (InitAppLockAdapter) ((RecyclerView) activity.findViewById(R.id.ol)).getAdapter();
        // The app list loads in the background, so the adapter is empty until the main looper
        // delivers it.
        AppLockTestEnv.waitFor(() -> !adapter.data.isEmpty());
        assertEquals(2, adapter.data.size());
        // Only WhatsApp starts ticked and Notes does not, though both are listed.
        assertEquals(Collections.singleton(new AppInfo("com.whatsapp")), adapter.selectedApps);
        Button confirm = activity.findViewById(R.id.b9);
        // The button text carries the count of ticked apps, 1 here.
        assertEquals("Lock (1)", confirm.getText().toString());
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertEquals(InitLockPatternActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawingThePatternTwiceSavesItsHashAndTheAppsAndOpensTheMainScreen() throws Exception {
        // Seeds the app selection that this screen reads from DataCache under this key. The
        // WhatsApp entry in the locked list below comes from it.
        DataCache.getInstance().put("init_applock_pattern://selected_apps", new HashSet<>(Collections.singleton(new AppInfo("com.whatsapp"))));
        InitLockPatternActivity activity = Robolectric.buildActivity(InitLockPatternActivity.class).setup().get();
        PatternLockViewFixed patternView = activity.findViewById(R.id.applock_pattern_view);

        // The first drawing picks the pattern and the second one, identical, confirms it.
        draw(patternView, 0, 1, 2, 5);
        draw(patternView, 0, 1, 2, 5);
        // The save completes off the main thread, so the checks wait until app lock reports
        // enabled.
        AppLockTestEnv.waitFor(() -> AppLockConfig.isEnabled(context));

        // The stored password is the hash of the dot ids joined as a string, "0125" for dots 0, 1,
        // 2 and 5, not the pattern itself.
        assertEquals(PackageHashHelper.computeHash("0125"), AppLockPreferences.getInstance(context).getPassword());
        assertEquals(1, AppLockPreferences.getInstance(context).getLockMode());
        assertEquals(Collections.singletonList("com.whatsapp"), controller.getLockedPackages());
        assertTrue(AppLockConfig.isInitialized(context));
        // Finishing setup starts the monitor service and then the main screen, both recorded by
        // the shadows.
        assertEquals(AppLockMonitorService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(AppLockMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPatternDrawnDifferentlyTheSecondTimeSavesNothing() {
        ChooseLockPatternActivity activity = Robolectric.buildActivity(ChooseLockPatternActivity.class).setup().get();
        PatternLockViewFixed patternView = activity.findViewById(R.id.applock_pattern_view);
        draw(patternView, 0, 1, 2, 5);
        // The second drawing differs from the first. Neither it nor the later two-dot drawing
        // leads to a stored password, and the screen stays open.
        draw(patternView, 0, 3, 6, 7);
        draw(patternView, 4, 5);

        assertNull(AppLockPreferences.getInstance(context).getPassword());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lockedAppsTabRemovesALockAndOpensAnAppWithoutLock() throws Exception {
        // Both apps are locked before the screen opens, so the first tab starts with two rows.
        controller.addLockedApps(Arrays.asList("com.whatsapp", "com.example.notes"));
        final AppLockMainActivity activity = openMainScreen();
        final AppLockAppListFragment fragment = fragment(activity, AppLockAppListFragment.class);
        AppLockTestEnv.waitFor(() -> fragment.adapter.getItemCount() == 2);
        assertEquals(2, fragment.adapter.getItemCount());

        clickRow(fragment.getView(), R.id.ol, 0);
        // Menu entry 0 of the row's dialog removes the lock. After it, only Notes remains, so row
        // 0 was WhatsApp.
        chooseItem(activity, "AppMenuDialogFragment", 0);
        AppLockTestEnv.waitFor(() -> fragment.adapter.getItemCount() == 1);
        assertEquals(Collections.singletonList("com.example.notes"), controller.getLockedPackages());
        assertEquals(1, fragment.adapter.getItemCount());

        clickRow(fragment.getView(), R.id.ol, 0);
        // Menu entry 1 opens the app. The launch is paired with a service intent whose
        // skip_package action and skip_package_name extra name that same package.
        chooseItem(activity, "AppMenuDialogFragment", 1);
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        Intent skip = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("skip_package", skip.getAction());
        assertEquals("com.example.notes", skip.getStringExtra("skip_package_name"));
    }

    @Test
    public void addScreenSearchesAndLocksTheChosenApps() throws Exception {
        // Maps is installed and locked first, so the add screen must leave it out of its list.
        AppLockTestEnv.installLauncherApp("com.example.maps", "Maps");
        controller.addLockedApps(Collections.singletonList("com.example.maps"));
        final AddAppLockActivity activity = Robolectric.buildActivity(AddAppLockActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ol);
        AppLockTestEnv.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Suggested header, WhatsApp, other header, Notes; Maps is locked already.
        assertEquals(4, list.getAdapter().getItemCount());

        ((AppLockAdapter) list.getAdapter()).getFilter().filter("not");
        AppLockTestEnv.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        Button add = activity.findViewById(R.id.bt);
        // The add button stays disabled until at least one row is ticked.
        assertFalse(add.isEnabled());

        // The add screen is an activity, not a fragment, so the window's decor view is the root
        // searched for the list.
        clickRow(activity.getWindow().getDecorView(), R.id.ol, 0);
        assertTrue(add.isEnabled());
        add.performClick();

        // The new lock follows the one already held, keeping the order in which they were added.
        assertEquals(Arrays.asList("com.example.maps", "com.example.notes"), controller.getLockedPackages());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemTabTogglesTheLockOfSystemItems() throws Exception {
        // Settings is installed under a com.android package, and the system tab shows it as its
        // first row.
        AppLockTestEnv.installLauncherApp("com.android.settings", "Settings");
        AppLockMainActivity activity = openMainScreen();
        AppLockSystemAppListFragment fragment = fragment(activity, AppLockSystemAppListFragment.class);

        // A single tap on the row locks the package at once, with no menu in between.
        clickRow(fragment.getView(), R.id.ol, 0);
        assertEquals(Collections.singletonList("com.android.settings"), controller.getLockedPackages());
        shadowOf(Looper.getMainLooper()).idle();
        // After the first lock, a dialog with this tag appears, once the looper has run.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SetSecurityQuestionOrEmailDialogFragment"));

        // Tapping the same row again removes the lock, which makes the row a toggle.
        clickRow(fragment.getView(), R.id.ol, 0);
        assertTrue(controller.getLockedPackages().isEmpty());
    }

    @Test
    public void toolsTabOpensBreakInAlertAndDisguiseLock() {
        // A front camera is declared before the screen opens, so the tools list is built with the
        // device reporting that feature.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        AppLockMainActivity activity = openMainScreen();
        ThinkList list = fragment(activity, AppLockToolsFragment.class).getView().findViewById(R.id.sc);

        clickItem(list, 1);
        assertEquals(BreakInAlertPermissionGuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Until its guide is marked done, item 2 opens the guide with a flag asking it to continue
        // into disguise lock.
        clickItem(list, 2);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisguiseLockGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("should_open_disguise_lock_after_done", false));

        // Once the guide is marked done, the same item skips it and opens disguise lock directly.
        AppLockConfig.markDisguiseLockGuideDone(context);
        clickItem(list, 2);
        assertEquals(DisguiseLockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenAsksForUsageAccessThenForTheOverlay() {
        // With neither permission granted, only the usage access dialog shows. The overlay request
        // waits.
        AppLockTestEnv.grantPermissions(false, false);
        AppLockMainActivity activity = Robolectric.buildActivity(AppLockMainActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GrantUsageAccessDialogFragment"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment"));

        // A second screen, built after usage access is granted, asks only for the overlay, which
        // shows the order of the two requests.
        AppLockTestEnv.grantPermissions(true, false);
        AppLockMainActivity second = Robolectric.buildActivity(AppLockMainActivity.class).setup().get();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("GrantUsageAccessDialogFragment"));
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment"));
    }

    @Test
    public void anInstalledAppWorthLockingIsSuggestedAndLockedFromTheDialog() {
        // App lock must be enabled for the receiver to act on the install broadcast checked here.
        AppLockConfig.setAppLockEnabled(context, true);
        // The package name travels as the scheme-specific part of a package: URI, as in the
        // platform's package broadcasts.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.whatsapp"));
        new AppLockSyncReceiver().onReceive(context, added);
        // The receiver starts the dialog activity through the application context, so the start is
        // recorded on the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecommendToLockDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The app name extra is the label that installLauncherApp gave the package.
        assertEquals("WhatsApp", intent.getStringExtra("app_name"));

        // Builds the dialog activity from the recorded intent, so it sees the same package and
        // name extras.
        RecommendToLockDialogActivity activity = Robolectric.buildActivity(RecommendToLockDialogActivity.class, intent).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RecommendToLockDialogFragment");
        // The dialog is found by tag, and its view R.id.bn is clicked. That click locks the app,
        // shows a toast and finishes the activity.
        dialog.getDialog().findViewById(R.id.bn).performClick();

        assertEquals(Collections.singletonList("com.whatsapp"), controller.getLockedPackages());
        assertEquals(context.getString(R.string.a16), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void developerResetClearsEverything() throws Exception {
        // Sets every piece of state the reset should clear: a locked app, the enabled flag, a
        // stored pattern hash and the initialized flag.
        controller.addLockedApps(Collections.singletonList("com.whatsapp"));
        controller.setEnabled(true);
        PackageHashHelper.savePatternHash(context, "0125");
        AppLockConfig.setInitialized(context, true);
        AppLockDeveloperActivity activity = Robolectric.buildActivity(AppLockDeveloperActivity.class).setup().get();

        // Item 1 of the developer list starts the reset, which runs in the background, hence the
        // wait on the locked list.
        clickItem(activity.findViewById(R.id.sh), 1);
        AppLockTestEnv.waitFor(() -> controller.getLockedPackages().isEmpty());

        assertTrue(controller.getLockedPackages().isEmpty());
        assertFalse(AppLockConfig.isEnabled(context));
        assertFalse(AppLockConfig.isInitialized(context));
        assertNull(AppLockPreferences.getInstance(context).getPassword());
        assertEquals("Cleared!", ShadowToast.getTextOfLatestToast());
    }
}
