/*
 * Checks the battery saver main screen and the hibernate flow it starts, using two fake apps:
 * music, last used an hour ago, and chat, used a minute ago. On this data only music starts
 * ticked, and the button shows the ticked count. With overlay and accessibility granted, the app's
 * settings page is opened, the accessibility service handles the force stop, and an overlay counts
 * progress before the result page shows. Without the overlay grant, a temporary path animates the
 * apps inside HibernateAppActivity and reports the count when it finishes or when the page is
 * left.
 */
package com.alsato.boost.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverMainActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.main.service.FCAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverMainActivityTest {
    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        BatterySaverTestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs inline on the calling thread, so scans finish as soon as they are
        // started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BatterySaverTestApps.grantUsageAccess(app);
        long now = System.currentTimeMillis();
        // Music, idle for an hour, is the app the tests expect to be ticked. Chat, used a minute
        // ago, is expected to be left unticked.
        BatterySaverTestApps.installUsedApp(app, "com.example.music", "Music", now - 3_600_000, 10_101);
        BatterySaverTestApps.installUsedApp(app, "com.example.chat", "Chat", now - 60_000, 10_102);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private BatterySaverMainActivity openMainScreen() {
        BatterySaverMainActivity activity = Robolectric.buildActivity(BatterySaverMainActivity.class).setup().get();
        // Runs every task already due on the main looper, so the screen reflects the scan before
        // any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A missing id or a view that is not a TextView throws, which fails the test at once.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppsWithTheIdleOnesTickedAndTheCountOnTheButton() {
        BatterySaverMainActivity activity = openMainScreen();
        RecyclerView list = activity.findViewById(R.id.ol);
        // The views are not laid out by themselves here, so measuring and laying out at 1080×1920
        // lets the RecyclerView create view holders. Without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("/2", text(activity.getWindow().getDecorView(), R.id.tr));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.vf));
        Button button = activity.findViewById(R.id.bc);
        // One of the two apps is ticked, and the button shows that count.
        assertEquals("Hibernate (1)", button.getText().toString());

        // Chat was used a minute ago, so it is not ticked; a tap ticks it.
        View chat = list.findViewHolderForAdapterPosition(0).itemView;
        // With this data, chat sits at adapter position 0.
        assertEquals("Chat", text(chat, R.id.batterysaver_app_name));
        chat.performClick();
        assertEquals("Hibernate (2)", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void hibernatesTheChosenAppsThroughTheAccessibilityServiceWithTheOverlayCounting() {
        BatterySaverTestApps.grantOverlayAndAccessibility(app);
        BatterySaverMainActivity main = openMainScreen();
        main.findViewById(R.id.bc).performClick();

        // The button starts HibernateAppActivity through the application, so the intent is read
        // from the application's shadow.
        Intent hibernate = shadowOf(app).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), hibernate.getComponent().getClassName());
        ActivityController<HibernateAppActivity> controller = Robolectric.buildActivity(HibernateAppActivity.class, hibernate).setup();
        // The overlay is added to the window manager, not to the activity, so it is found among
        // the shadow's views by an id it contains. If several match, the last one is kept.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View overlay = null;
        for (View window : windows) {
            if (window.findViewById(R.id.tc) != null) {
                overlay = window;
            }
        }
        // The two texts joined show progress, 0 of 1.
        assertEquals("0/1", text(overlay, R.id.vf) + text(overlay, R.id.tr));

        // getNextStartedActivity works as a queue, so this second call returns the settings page
        // for music, the only ticked app.
        Intent appInfo = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        assertEquals("package:com.example.music", appInfo.getDataString());
        FCAccessibilityService service = Robolectric.setupService(FCAccessibilityService.class);
        // Two events replay the settings screens: first a page with a Force stop button, then a
        // dialog whose button carries android:id/button1, the platform id of a dialog's positive
        // button.
        service.onAccessibilityEvent(BatterySaverTestApps.settingsPage(BatterySaverTestApps.button("Force stop", null)));
        service.onAccessibilityEvent(BatterySaverTestApps.settingsPage(BatterySaverTestApps.button("OK", "android:id/button1")));

        assertEquals("1/1", text(overlay, R.id.vf) + text(overlay, R.id.tr));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), back.getComponent().getClassName());
        // After that confirm, progress reads 1/1, HibernateAppActivity is started again, and the
        // overlay has been removed from the window manager.
        assertFalse(((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(overlay));

        // newIntent hands the return intent to the page that already exists instead of building a
        // new one.
        controller.newIntent(back);
        assertEquals("1 apps hibernated", text(controller.get().getWindow().getDecorView(), R.id.xq));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        Fragment result = controller.get().getSupportFragmentManager().findFragmentById(R.id.lg);
        // After 2300 ms the fragment is in place, and its source argument is expected to be 6.
        assertEquals(6, result.getArguments().getInt("source"));
        assertTrue(BatterySaverManager.getInstance(app).isRecentlyHibernated("com.example.music"));
        // Only the app that went through the flow is marked, since chat was never ticked.
        assertFalse(BatterySaverManager.getInstance(app).isRecentlyHibernated("com.example.chat"));
    }

    @Test
    public void withoutTheOverlayPermissionTheTemporaryPathAnimatesTheAppsInThePage() {
        BatterySaverMainActivity main = openMainScreen();
        main.findViewById(R.id.bc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BatterySaverMainActivity.GrantFloatWindowDialogFragment dialog = (BatterySaverMainActivity.GrantFloatWindowDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment");
        // Clicking this view in the grant dialog picks the path without the overlay, as the extra
        // checked next confirms.
        dialog.getDialog().findViewById(R.id.bj).performClick();

        Intent temp = shadowOf(app).getNextStartedActivity();
        assertTrue(temp.getBooleanExtra("should_temp_hibernate", false));
        // The main screen finishes as it hands over to the temporary path.
        assertTrue(main.isFinishing());
        HibernateAppActivity hibernate = Robolectric.buildActivity(HibernateAppActivity.class, temp).setup().get();
        assertEquals(View.VISIBLE, hibernate.findViewById(R.id.ve).getVisibility());
        assertEquals("/1", text(hibernate.getWindow().getDecorView(), R.id.tr));
        // 4020 ms of looper time lets the in-page animation go through the one app and start the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4020));

        Intent result = shadowOf(app).getNextStartedActivity();
        // The extra is 1 for the single app that was hibernated.
        assertEquals(1, result.getIntExtra("key_total_hibernated_size", -1));
        assertTrue(hibernate.isFinishing());
        assertTrue(BatterySaverManager.getInstance(app).isRecentlyHibernated("com.example.music"));
    }

    @Test
    public void backDuringTheFirstAppOfTheTemporaryPathReportsThatApp() {
        BatterySaverMainActivity main = openMainScreen();
        main.findViewById(R.id.bc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((BatterySaverMainActivity.GrantFloatWindowDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("GrantFloatWindowDialogFragment")).getDialog().findViewById(R.id.bj).performClick();
        HibernateAppActivity hibernate = Robolectric.buildActivity(HibernateAppActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // 2100 ms is partway into the 4020 ms run above, while the first app is still in progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        hibernate.onBackPressed();
        // Leaving early still starts the result, with the app in progress counted.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("key_total_hibernated_size", -1));
    }
}
