/*
 * Exercises the auto-boost flow under Robolectric, from an unlock broadcast through the prompt
 * pages to the boost page that kills background apps and closes itself, along with the developer
 * interval setting. Each test starts with fresh PhoneBoostController and AutoBoostManager
 * singletons and the two fake running apps that BoostTestApps installs. Work on background threads
 * is awaited with BoostTestApps.waitUntil. Animations and countdowns run only as
 * BoostTestApps.advance moves the main looper clock on in 15 ms steps. Dialogs and menus are
 * reached through reflection on private fields and then driven by clicking their real buttons.
 */
package com.alsato.boost.autoboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.autoboost.ui.activity.AutoBoostDeveloperActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestInternalBoostActivity;
import com.alsato.boost.chargemonitor.ChargeMonitorScreensTest;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.PhoneBoostTest;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.welvelix.common.util.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.ShadowProcessMemory.class)
public class AutoBoostTest {
    private Context context;

    @Before
    public void setUp() {
        // Clearing the cached controller makes the next getInstance call build a new one instead
        // of reusing the one from an earlier test.
        ReflectionHelpers.setStaticField(PhoneBoostController.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        // The unlock receiver hands on to the manager, which outlives earlier tests' apps: renew it.
        ReflectionHelpers.setStaticField(AutoBoostManager.class, "instance", null);
        // Creating the manager here means it already exists when the tests send their unlock
        // broadcasts.
        AutoBoostManager.getInstance(context);
        // Must run before any scan, so that the package manager and activity manager report the
        // two fake apps.
        BoostTestApps.install(context);
        // Animation frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Launches the boost page in app mode, with the scanned list placed in DataCache under the key
     * passed here. Returns only once the page's private boostedAppCount reaches 2, one per fake
     * app. If the count never gets there, waitUntil fails the test.
     */
    private AutoBoostActivity startAutoBoost() throws Exception {
        List<RunningApp> apps = PhoneBoostController.getInstance(context).scanRunningApps();
        DataCache.getInstance().put("auto_boost://apps", apps);
        Intent intent = new Intent(context, AutoBoostActivity.class).putExtra("auto_boost://is_app_mode", true);
        final AutoBoostActivity activity = Robolectric.buildActivity(AutoBoostActivity.class, intent).setup().get();
        // boostedAppCount is read by reflection and unboxed to int, and the target 2 matches the
        // two processes set by BoostTestApps.install.
        BoostTestApps.waitUntil(() -> (int) ReflectionHelpers.getField(activity, "boostedAppCount") == 2);
        return activity;
    }

    @Test
    public void autoBoostKillsTheAppsShowsTheCountAndClosesAfterTheCountDown() throws Exception {
        AutoBoostActivity activity = startAutoBoost();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the package from the most recent killBackgroundProcesses call, and chat
        // is the second of the two fake apps.
        assertEquals("com.example.chat", shadowOf(activityManager).getBackgroundPackage());

        // The boosting animation, then the result.
        BoostTestApps.advance(3200);
        // advance(3200) runs 214 frames of 15 ms, 3210 ms in all, which the test expects to cover
        // the animation before the result text appears.
        TextView subtitle = activity.findViewById(R.id.wv);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("2 apps boosted", subtitle.getText().toString());
        // The page is still open at this point, so the close checked below can come only from the
        // countdown.
        assertFalse(activity.isFinishing());

        // The count-down (8 s by default) closes the page.
        BoostTestApps.advance(8200);
        // advance(8200) is 547 frames, 8205 ms, just past the 8 s countdown, and isFinishing turns
        // true once finish has been called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockScansOncePerIntervalAndThePromptCountsDownToTheBoost() throws Exception {
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        context.sendBroadcast(unlock);
        BoostTestApps.advance(300);
        // Auto boost has not been enabled yet, so this unlock starts no prompt.
        // getNextStartedActivity also removes what it returns, so later checks see only new
        // starts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AutoBoostController.setAutoBoostEnabled(context, true);
        context.sendBroadcast(unlock);
        // The scan finishes off the main thread, so the test polls with peekNextStartedActivity,
        // which looks without removing, and then takes the intent on the next line.
        BoostTestApps.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SuggestBoostActivity.class.getName(), prompt.getComponent().getClassName());

        // Within the interval an unlock does not scan again.
        context.sendBroadcast(unlock);
        BoostTestApps.advance(300);
        // This unlock comes right after the first scan, inside the interval, so nothing is
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 5-4-3-2-1, then the boost.
        SuggestBoostActivity activity = Robolectric.buildActivity(SuggestBoostActivity.class, prompt).setup().get();
        // The label starts at 5 s, and 5200 ms of frames (347 steps, 5205 ms) let it run down and
        // start the boost page from the activity's own shadow.
        assertEquals("Boost (5 s)", ((TextView) activity.findViewById(R.id.au)).getText().toString());
        BoostTestApps.advance(5200);
        assertEquals(AutoBoostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A scroll of the list stops the countdown.
        activity = Robolectric.buildActivity(SuggestBoostActivity.class, prompt).setup().get();
        // setScrollState is not public in RecyclerView, so reflection calls it with
        // SCROLL_STATE_DRAGGING, which reports a drag to the list's scroll listeners as a finger
        // would.
        ReflectionHelpers.callInstanceMethod(activity.findViewById(R.id.p0), "setScrollState",
                ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_DRAGGING));
        BoostTestApps.advance(6000);
        // 6000 ms is past the 5 s countdown, so an empty queue shows that the drag stopped it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void internalPromptMenuDisablesAutoBoostAndDetailsOpenCleanMemory() throws Exception {
        AutoBoostController.setAutoBoostEnabled(context, true);
        List<RunningApp> apps = PhoneBoostController.getInstance(context).scanRunningApps();
        // launch starts the prompt through the application, so its intent is taken from the
        // application's shadow and used to build the activity.
        SuggestInternalBoostActivity.launch(context, 1L << 20, true, apps);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SuggestInternalBoostActivity activity = Robolectric.buildActivity(SuggestInternalBoostActivity.class, prompt).setup().get();

        activity.findViewById(R.id.bg).performClick();
        // Both the menu field and its popupWindow are private and are read by reflection. The
        // first child of the popup's content view is then clicked.
        PopupWindow popupWindow = (PopupWindow) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "menu"), "popupWindow");
        ((ViewGroup) popupWindow.getContentView()).getChildAt(0).performClick();
        // A shown DialogFragment is committed later, so pending transactions are run here so that
        // findFragmentByTag can return it.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DisableAutoBoostDialogFragment");
        ((AlertDialog) dialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short advance lets work that the click posted to the main looper run before the
        // setting is read.
        BoostTestApps.advance(100);
        assertFalse(AutoBoostController.isAutoBoostEnabled(context));

        activity.findViewById(R.id.au).performClick();
        // This start comes from the activity itself, so its own shadow, not the application's,
        // holds the intent.
        assertEquals(CleanMemoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disableDialogTurnsAutoBoostOffAndStopsTheAutoClose() throws Exception {
        AutoBoostController.setAutoBoostEnabled(context, true);
        AutoBoostActivity activity = startAutoBoost();

        PopupMenu popupMenu = (PopupMenu) ReflectionHelpers.getField(activity, "popupMenu");
        // onMenuItemClick is called directly with the item from the page's private PopupMenu, so
        // no popup has to be shown.
        activity.onMenuItemClick(popupMenu.getMenu().findItem(R.id.dw));
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DisableAutoBoostDialogFragment");
        ((AlertDialog) dialogFragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BoostTestApps.advance(100);
        // Here the negative button was pressed, and the test still expects auto boost to be off.
        assertFalse(AutoBoostController.isAutoBoostEnabled(context));

        BoostTestApps.advance(12000);
        // 12000 ms is well past the 8 s countdown, so the page stays open only because the dialog
        // stopped the auto close.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void developerPageSavesTheDebugIntervalAndShakesTheFieldOnBadInput() {
        AutoBoostDeveloperActivity activity = Robolectric.buildActivity(AutoBoostDeveloperActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The view that ChargeMonitorScreensTest.findItem returns is clicked to open the interval
        // dialog, which the next lines look up by tag.
        ChargeMonitorScreensTest.findItem(root, R.id.sh, 1).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChangeAutoBoostIntervalDialogFragment");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        // The input field is private in the fragment, so reflection reaches it.
        EditText field = (EditText) ReflectionHelpers.getField(dialogFragment, "intervalEditText");

        for (String bad : new String[]{"", "1e3"}) {
            field.setText(bad);
            // Clearing any earlier animation first means that a non-null getAnimation after the
            // click proves this click started a new one.
            field.clearAnimation();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNotNull(field.getAnimation());
            // The dialog stays open for each bad entry, so no value is saved.
            assertTrue(dialog.isShowing());
        }
        field.setText("45");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The entry 45 is stored as 45000, so the field is read as seconds and kept in
        // milliseconds. The effective interval then returns the debug value.
        assertEquals(45000, AutoBoostController.getDebugAutoBoostInterval(context));
        assertEquals(45000, AutoBoostController.getAutoBoostInterval(context));

        // Turning the toggle off clears it.
        ChargeMonitorScreensTest.findItem(root, R.id.sh, 1).performClick();
        // A second click on the same toggle puts the debug interval back to -1, which the next
        // test shows makes getAutoBoostInterval fall back to the configured value.
        assertEquals(-1, AutoBoostController.getDebugAutoBoostInterval(context));
    }

    @Test
    public void debugIntervalOverridesTheConfiguredIntervalUntilCleared() {
        // 10 * 60 * 1000 is 600000 ms, returned while no debug value is set.
        AutoBoostController.setShowInterval(context, 10 * 60 * 1000L);
        assertEquals(10 * 60 * 1000L, AutoBoostController.getAutoBoostInterval(context));
        AutoBoostController.setDebugAutoBoostInterval(context, 30 * 1000L);
        // A debug value set by the developer page takes precedence, so 30000 is returned here.
        assertEquals(30 * 1000L, AutoBoostController.getAutoBoostInterval(context));
        AutoBoostController.setDebugAutoBoostInterval(context, -1);
        // Setting -1 removes the override, and the configured 600000 applies again.
        assertEquals(10 * 60 * 1000L, AutoBoostController.getAutoBoostInterval(context));
    }
}
