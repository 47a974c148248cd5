/*
 * Runs the junk clean screens end to end. ScanJunkActivity scans JunkTestEnv's files, shows each
 * category's size and starts CleanJunkActivity. That activity deletes the ticked categories and
 * ends on a TaskResultFragment in R.id.lg. Scanning, cleaning and the animations run on background
 * threads and timers, so the tests wait with TestMediaStore.waitFor, which moves the main looper's
 * clock. The other two tests cover a scan that finds nothing and a rotation during the cleaning.
 */
package com.alsato.boost.junkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.common.taskresult.TaskResultFragment;
import com.alsato.boost.junkclean.core.JunkCleanController;
import com.alsato.boost.junkclean.model.SelectedJunkItems;
import com.alsato.boost.junkclean.ui.activity.CleanJunkActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.track.tracker.BaseTracker;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.util.SizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanScreensTest {

    @Test
    public void scanShowsEachCategoryAndTheCleanDeletesOnlyTheTickedOnes() throws Exception {
        // Resets the cached controller so no earlier scan leaks into this one.
        ReflectionHelpers.setStaticField(JunkCleanController.class, "instance", null);
        final List<String> events = new ArrayList<>();
        // A tracker added to the singleton AnalyticsTracker records every event name, so the test
        // can check that the clean was reported.
        AnalyticsTracker.getInstance().addTracker(new BaseTracker(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendEvent(String eventName, Map<String, String> params) {
                events.add(eventName);
            }
        });
        JunkTestEnv env = new JunkTestEnv();
        ScanJunkActivity scan = Robolectric.buildActivity(ScanJunkActivity.class).setup().get();
        final RecyclerView list = scan.findViewById(R.id.junk_category_list);
        // Waits until all four category rows are bound as children, not just counted by the
        // adapter, because the test reads the rows' views.
        TestMediaStore.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);

        // The total is 1000 for the cache, 2000 for the APK, 3500 for the leftover folder and 700
        // for the temp and log files: 7200 bytes in all.
        assertEquals(SizeFormatter.formatSize(1000 + 2000 + 3500 + 700), ((TextView) scan.findViewById(R.id.junk_total_size)).getText().toString());
        assertEquals(scan.getString(R.string.junk_residual_files), ((TextView) list.getChildAt(2).findViewById(R.id.junk_category_name)).getText().toString());
        assertEquals(SizeFormatter.formatSize(3500), ((TextView) list.getChildAt(2).findViewById(R.id.junk_category_size)).getText().toString());
        // Row 2 is the residual files category. Unticking it leaves 7200 - 3500 = 3700 bytes on
        // the clean button.
        list.getChildAt(2).findViewById(R.id.junk_category_check).performClick();
        Button clean = scan.findViewById(R.id.junk_clean_button);
        assertEquals(scan.getString(R.string.junk_clean_size, SizeFormatter.formatSize(3700)), clean.getText().toString());
        clean.performClick();

        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(CleanJunkActivity.class.getName(), intent.getComponent().getClassName());
        final CleanJunkActivity cleanActivity = Robolectric.buildActivity(CleanJunkActivity.class, intent).setup().get();
        // Waits until a deletion shows on disk. The loop then advances the looper clock 100 ms a
        // step, for at most 100 steps, until the result fragment is placed.
        TestMediaStore.waitFor(() -> !env.apk.exists());
        for (int i = 0; i < 100 && cleanActivity.getSupportFragmentManager().findFragmentById(R.id.lg) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertFalse(env.appCache.exists());
        assertFalse(env.temp.exists());
        assertFalse(env.log.exists());
        // The unticked leftover folder stays, and so do the installed app's files, which no
        // category listed.
        assertTrue(env.leftover.exists());
        assertTrue(env.appFiles.exists());
        assertTrue(JunkCleanSettings.getLastCleanTime(cleanActivity) > 0);
        // The stored cleaned size matches the 3700 ticked bytes, not the 7200 that were found.
        assertEquals(3700, JunkCleanSettings.getCleanedJunkSize(cleanActivity));
        assertTrue(events.contains("clean_junk"));
        Fragment result = cleanActivity.getSupportFragmentManager().findFragmentById(R.id.lg);
        assertTrue(result instanceof TaskResultFragment);
        assertEquals(1, result.getArguments().getInt("source"));
    }

    @Test
    public void nothingFoundGoesStraightToTheNoCleanResult() throws Exception {
        // Only an empty media store is set up and no files are written, so the scan finds nothing
        // and the screen finishes by itself.
        TestMediaStore.install();
        final ScanJunkActivity scan = Robolectric.buildActivity(ScanJunkActivity.class).setup().get();
        TestMediaStore.waitFor(scan::isFinishing);

        Intent intent = shadowOf(scan).getNextStartedActivity();
        // The clean screen started with no_need_to_clean_junk shows the no-clean text at once and
        // still records a clean time.
        assertTrue(intent.getBooleanExtra("no_need_to_clean_junk", false));
        CleanJunkActivity cleanActivity = Robolectric.buildActivity(CleanJunkActivity.class, intent).setup().get();
        assertEquals(cleanActivity.getString(R.string.x8), ((TextView) cleanActivity.findViewById(R.id.xq)).getText().toString());
        assertTrue(JunkCleanSettings.getLastCleanTime(RuntimeEnvironment.getApplication()) > 0);
    }

    @Test
    public void aRotationWhileCleaningStillEndsOnTheResult() throws Exception {
        // Animation frames wait for the clock, so the rotation comes while the cleaning still runs.
        ShadowChoreographer.setPaused(true);
        // An empty SelectedJunkItems under the selected-items cache key and a junk size of 1000
        // let CleanJunkActivity start without a scan before it.
        DataCache.getInstance().put("junk_clean://selected_junk_items", new SelectedJunkItems());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanJunkActivity.class).putExtra("junk_size", 1000L);
        ActivityController<CleanJunkActivity> controller = Robolectric.buildActivity(CleanJunkActivity.class, intent).setup();
        // One second of looper time lets the cleaning begin, and the rotation comes while it is
        // still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height in dp are swapped so the new configuration describes the same screen
        // turned to landscape.
        landscape.screenWidthDp = controller.get().getResources().getConfiguration().screenHeightDp;
        landscape.screenHeightDp = controller.get().getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(landscape);

        // The controller's activity is read again on each check because the configuration change
        // can replace it. The result must appear in the current instance.
        TestMediaStore.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.lg) != null);
        Fragment result = controller.get().getSupportFragmentManager().findFragmentById(R.id.lg);
        assertTrue(result instanceof TaskResultFragment);
        assertEquals(1, result.getArguments().getInt("source"));
    }
}
