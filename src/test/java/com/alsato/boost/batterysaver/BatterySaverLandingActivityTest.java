/*
 * Checks the battery saver landing page. With a used app installed, it scans and moves on to the
 * main screen after a pause. With none, it opens HibernateAppActivity, unless the user has already
 * left the page. AsyncTask work runs inline and animation frames are paused, so only idleFor on
 * the main looper moves the page on. tearDown puts back the static shadow settings that setUp
 * changes.
 */
package com.alsato.boost.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.business.BatterySaverSettings;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverMainActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverLandingActivityTest {
    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        BatterySaverTestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Using Runnable::run as the executor makes every AsyncTask run synchronously on the
        // thread that starts it, so scan results are ready without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Animation frames wait for the clock instead of moving it on.
        ShadowChoreographer.setPaused(true);
        BatterySaverTestApps.grantUsageAccess(app);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        // Both settings are static and would otherwise carry into later tests.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void scansAndOpensTheMainScreenAfterItsPause() {
        // The app was last used an hour ago (3,600,000 ms) and has uid 10101.
        BatterySaverTestApps.installUsedApp(app, "com.example.music", "Music", System.currentTimeMillis() - 3_600_000, 10_101);
        BatterySaverLandingActivity activity = Robolectric.buildActivity(BatterySaverLandingActivity.class).setup().get();

        // Nothing is started after 3900 ms. The next 100 ms, 4000 ms in all, is when the main
        // screen must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(BatterySaverMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A positive last save time shows that the landing page recorded the run when it handed
        // over.
        assertTrue(BatterySaverSettings.getLastSaveTime(app) > 0);
    }

    @Test
    public void noAppFoundOpensTheNoHibernateResult() {
        // No app is installed in this test, so the scan finds nothing to show.
        BatterySaverLandingActivity activity = Robolectric.buildActivity(BatterySaverLandingActivity.class).setup().get();

        // 1500 ms is enough for the path with no app, much shorter than the 4000 ms wait in the
        // first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        HibernateAppActivity result = Robolectric.buildActivity(HibernateAppActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.h2), ((TextView) result.findViewById(R.id.xq)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds start nothing, so the result page stays up on its own.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheNoHibernateResultOpensNothing() {
        // Back is pressed right after setup, before the 1500 ms mark, so the later start must not
        // happen.
        Robolectric.buildActivity(BatterySaverLandingActivity.class).setup().get().onBackPressed();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
