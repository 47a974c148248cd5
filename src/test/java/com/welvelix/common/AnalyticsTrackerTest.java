/*
 * Sends events through the AnalyticsTracker singleton and then inspects what Google Analytics and
 * FirebaseAnalytics recorded, through their sentHits, loggedEvents and userProperties. The first
 * test resets the singleton by reflection, wires five trackers and sends two events. The second
 * calls AnalyticsInitializer.onGtmReady twice and counts the hits on the newest GA tracker. Both
 * read state that lives for the whole process, so each looks only at the GA trackers it added,
 * taken from the end of GoogleAnalytics' tracker list.
 */
package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.alsato.boost.application.startup.AnalyticsInitializer;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.report.ReportItems;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.track.tracker.BackendTracker;
import com.welvelix.common.track.tracker.FirebaseTracker;
import com.welvelix.common.track.tracker.GaTracker;
import com.welvelix.common.track.tracker.UserPropertyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An event reaches every tracker added as MainApplication.onCreate adds them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    /**
     * Matches by name only, so events logged to the same FirebaseAnalytics instance by different
     * trackers add up.
     */
    private static int countFirebase(FirebaseAnalytics analytics, String name) {
        int count = 0;
        for (Pair<String, Bundle> event : analytics.loggedEvents) {
            if (event.first.equals(name)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void eventReachesEveryTracker() throws ReflectiveOperationException {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh tracker as in a new process: the trackers of earlier tests' apps outlive them here.
        Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver passed is null.
        instance.set(null, null);
        // Cleared after the reset so the counts and the get(0) read at the end see only this
        // test's events.
        FirebaseAnalytics.getInstance(context).loggedEvents.clear();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.appContext = context;
        // Primary and secondary GA trackers get different IDs; the loop below expects each to
        // receive both events.
        tracker.addPrimaryTracker(new GaTracker(context, "UA-1"));
        tracker.addSecondaryTracker(new GaTracker(context, "UA-2"));
        tracker.addTracker(new FirebaseTracker(context));
        tracker.addTracker(new BackendTracker(context, ""));
        tracker.addTracker(new UserPropertyTracker(context, "channel", "key1", Collections.singleton("clean_junk")));

        // The add builder exposes its map through params; create("7") is read back by GA under the
        // key value, as asserted below.
        tracker.sendEvent("clean_junk", new AnalyticsTracker.EventParams().add("where", "Main").params);
        tracker.sendEvent("share_alsato", AnalyticsTracker.EventParams.create("7"));

        List<Tracker> gaTrackers = GoogleAnalytics.getInstance(context).trackers;
        // subList takes the last two entries, the primary and secondary trackers made above, since
        // the list keeps trackers made by earlier tests in the process.
        for (Tracker ga : gaTrackers.subList(gaTrackers.size() - 2, gaTrackers.size())) {
            assertEquals(2, ga.sentHits.size());
            Map<String, String> hit = ga.sentHits.get(0);
            // &ea holds the event action, here the event name, while custom params keep their own
            // keys.
            assertEquals("clean_junk", hit.get("&ea"));
            assertEquals("Main", hit.get("where"));
            assertEquals("7", ga.sentHits.get(1).get("value"));
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // Once from FirebaseTracker, once from UserPropertyTracker, which tracks only clean_junk.
        assertEquals(2, countFirebase(analytics, "clean_junk"));
        assertEquals(1, countFirebase(analytics, "share_alsato"));
        // UserPropertyTracker stores its fixed value under its property name, and share_alsato,
        // which it doesn't track, sets no property.
        assertEquals("key1", analytics.userProperties.get("channel"));
        assertFalse(analytics.userProperties.containsKey("share_alsato"));
        // Index 0 is the first clean_junk event, logged after the list was cleared; its bundle
        // carries the where param.
        assertTrue(analytics.loggedEvents.get(0).second.getString("where").equals("Main"));
    }

    @Test
    public void dailyReportIsSentOnceADay() {
        Context context = RuntimeEnvironment.getApplication();
        AppGlobals.applicationContext = context;
        // Added to the existing singleton rather than a reset one, so only the last GA tracker's
        // hits are checked.
        AnalyticsTracker.getInstance().addTracker(new GaTracker(context, "UA-3"));
        List<Tracker> gaTrackers = GoogleAnalytics.getInstance(context).trackers;
        Tracker ga = gaTrackers.get(gaTrackers.size() - 1);
        // Install time is three days of milliseconds plus one second ago, which the report is
        // expected to send as install_days 3.
        AppPrefs.setInstallTime(context, System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L - 1000L);

        // As on each start once the config is ready.
        new AnalyticsInitializer().onGtmReady(RuntimeEnvironment.getApplication());
        new AnalyticsInitializer().onGtmReady(RuntimeEnvironment.getApplication());

        // Exactly one hit across both onGtmReady calls: the second call must send no report.
        assertEquals(1, ga.sentHits.size());
        assertEquals("PermissionAccess", ga.sentHits.get(0).get("&ea"));
        // The expected value comes from the same report item, so this checks that it is passed
        // through, not what it holds.
        assertEquals(new ReportItems.PermissionAccessItem().getValue(context), ga.sentHits.get(0).get("value"));
        assertEquals("3", ga.sentHits.get(0).get("install_days"));
    }
}
