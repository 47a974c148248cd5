/*
 * pageAfterResult starts CleanJunkActivity with no_need_to_clean_junk set, which goes straight to
 * the result. It waits until AppPrefs counts the result, checks that nothing has been started yet,
 * then moves the main looper 1.5 s forward. It returns whichever page was started. The single test
 * runs it twice: once unrated starting from count 1, and once rated starting from count 4.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alsato.boost.common.ui.activity.RateStartsActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.ui.activity.CleanJunkActivity;
import com.alsato.boost.main.ui.activity.AppShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 1.5 s after the junk-clean result shows, the rate page opens, or, once rated, the share page
 * with the cleaned size; AppPrefs records the result count at which each opened.
 */
@RunWith(RobolectricTestRunner.class)
public class RateOrShareAfterResultTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Shows the junk-clean result and returns the page it starts 1.5 s later. */
    private Intent pageAfterResult() {
        // The count before the run lets the loop below detect the moment the result is counted.
        int shownBefore = AppPrefs.getTaskResultShowTimes(app);
        CleanJunkActivity activity = Robolectric.buildActivity(CleanJunkActivity.class,
                new Intent(app, CleanJunkActivity.class).putExtra("no_need_to_clean_junk", true)).setup().get();
        // Polls in 10 ms steps of looper time, at most 1000 times (10 s), until the result count
        // changes.
        for (int i = 0; i < 1000 && AppPrefs.getTaskResultShowTimes(app) == shownBefore; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // No page may start as soon as the result counts; it should only open after the delay.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rateOpensAfterTheSecondResultAndShareOnceRated() {
        AppPrefs.setTaskResultShowTimes(app, 1);
        // Count 1 becomes 2 when this result shows, which is the first count that opens the rate
        // page; 2 is then saved as the rate-dialog count.
        assertEquals(RateStartsActivity.class.getName(), pageAfterResult().getComponent().getClassName());
        assertEquals(2, AppPrefs.getOperationCountWhenShowRateDialog(app));

        AppPrefs.markRated(app);
        AppPrefs.setTaskResultShowTimes(app, 4);
        // 3 * 1024 * 1024 = 3145728 bytes is expected to be formatted as "3.0MB" in the share
        // extra.
        JunkCleanSettings.addCleanedJunkSize(app, 3L * 1024 * 1024);
        Intent share = pageAfterResult();
        assertEquals(AppShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("3.0MB", share.getStringExtra("clean_junk_size"));
        // Count 4 becomes 5 with this result, and 5 is stored as the count at which share opened.
        assertEquals(5, AppPrefs.getOperationCountWhenShowShare(app));
    }
}
