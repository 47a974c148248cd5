/*
 * Drives the network analysis screen under Robolectric, with per-app counters coming from
 * ShadowUidTrafficStats. setUp installs three apps and gives byte counts to two of them. Each test
 * then opens the screen and checks either the speed header and app list, or the stop flow. The
 * stop flow runs from a row tap and the stop button, through HibernateAppActivity and
 * FCAccessibilityService events, and back to the hibernate screen's result fragment. The per-app
 * counters sit in a static map and AsyncTask work is made to run inline, so tearDown must undo
 * both before the next test.
 */
package com.alsato.boost.networkanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.BatterySaverTestApps;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.main.service.FCAccessibilityService;
import com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class NetworkAnalysisMainActivityTest {
    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        BatterySaverTestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work started by the screen runs on the calling thread instead of a background
        // executor, so it has finished when the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BatterySaverTestApps.installUsedApp(app, "com.example.video", "Video", 0, 10_201);
        BatterySaverTestApps.installUsedApp(app, "com.example.mail", "Mail", 0, 10_202);
        // Notes gets no counters, so its uid reads as TrafficStats.UNSUPPORTED, and the first test
        // expects only two rows.
        BatterySaverTestApps.installUsedApp(app, "com.example.notes", "Notes", 0, 10_203);
        // Video totals 5,000,000 + 100,000 = 5,100,000 bytes and Mail 20,000 + 30,000 = 50,000,
        // the order the first test expects the rows in.
        ShadowUidTrafficStats.setUidBytes(10_201, 5_000_000, 100_000);
        ShadowUidTrafficStats.setUidBytes(10_202, 20_000, 30_000);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        // The map is static, so without this the counters would carry into the next test.
        ShadowUidTrafficStats.uidBytes.clear();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The one-slot array hands the list back to the caller alongside the activity.
     */
    private NetworkAnalysisMainActivity open(RecyclerView[] list) {
        NetworkAnalysisMainActivity activity = Robolectric.buildActivity(NetworkAnalysisMainActivity.class).setup().get();
        // Runs the work the activity posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        list[0] = activity.findViewById(R.id.networkanalysis_apps);
        // Measuring and laying out the list makes it bind rows; without this,
        // findViewHolderForAdapterPosition returns null.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1080, 1920);
        return activity;
    }

    @Test
    public void showsTheLiveSpeedsAndTheAppsByTheirTraffic() {
        RecyclerView[] list = new RecyclerView[1];
        NetworkAnalysisMainActivity activity = open(list);

        // The event is posted straight to the bus instead of waiting for the monitor, so the
        // header shows these fixed values.
        EventBus.getDefault().post(new NetworkStateUpdateEvent(2048, 1_048_576, "HomeNet"));

        View screen = activity.getWindow().getDecorView();
        assertEquals("HomeNet", text(screen, R.id.networkanalysis_network_name));
        // Only the per-second suffix is checked, not the formatted number.
        assertTrue(text(screen, R.id.networkanalysis_upload_speed).endsWith("/s"));
        assertEquals(2, list[0].getAdapter().getItemCount());
        assertEquals("Video", text(list[0].findViewHolderForAdapterPosition(0).itemView, R.id.networkanalysis_app_name));
        assertEquals("Mail", text(list[0].findViewHolderForAdapterPosition(1).itemView, R.id.networkanalysis_app_name));
    }

    @Test
    public void stopsTheChosenAppsThroughTheHibernateScreenAndRecordsTheirStopTime() {
        BatterySaverTestApps.grantOverlayAndAccessibility(app);
        RecyclerView[] list = new RecyclerView[1];
        NetworkAnalysisMainActivity activity = open(list);
        // Row 0 is Video, the app with the most traffic, and the later assertions expect the stop
        // to target com.example.video.
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.networkanalysis_stop).performClick();

        // The stop button opens the hibernate screen rather than stopping the apps itself.
        Intent hibernate = shadowOf(app).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), hibernate.getComponent().getClassName());
        ActivityController<HibernateAppActivity> controller = Robolectric.buildActivity(HibernateAppActivity.class, hibernate).setup();
        // Setting up the hibernate screen starts a further activity whose data names the chosen
        // package.
        assertEquals("package:com.example.video", shadowOf(app).getNextStartedActivity().getDataString());
        FCAccessibilityService service = Robolectric.setupService(FCAccessibilityService.class);
        // The service first gets a settings page with a Force stop button, then one with the
        // dialog's OK button under android:id/button1, the order in which a stop is confirmed.
        service.onAccessibilityEvent(BatterySaverTestApps.settingsPage(BatterySaverTestApps.button("Force stop", null)));
        service.onAccessibilityEvent(BatterySaverTestApps.settingsPage(BatterySaverTestApps.button("OK", "android:id/button1")));

        // The stop records a time for the app in appStartTimeMap, and that time can be no later
        // than now.
        assertTrue(NetworkAnalysisController.getInstance(app).state.appStartTimeMap.get("com.example.video") <= SystemClock.elapsedRealtime());
        // Hands the next started intent back to the hibernate screen as a new intent.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        // Advances the main looper 2.3 seconds so the screen's delayed step that places its result
        // fragment runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        Fragment result = controller.get().getSupportFragmentManager().findFragmentById(R.id.lg);
        assertEquals(7, result.getArguments().getInt("source"));
        assertEquals(app.getString(R.string.a03), result.getArguments().getString("title"));
    }
}
