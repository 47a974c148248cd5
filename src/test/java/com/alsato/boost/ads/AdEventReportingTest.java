/*
 * Checks which ad_pre_* events a native placement sends through AnalyticsTracker. Each test
 * configures the placement through AdTestEnv, adds a BaseTracker that records only event names,
 * creates a presenter through AdManager, loads it, and waits on its AdPresenterListener before
 * comparing the recorded names. The local AdServer is started once for the whole class before any
 * test runs.
 */
package com.alsato.boost.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.track.tracker.BaseTracker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import localserver.AdServer;

/**
 * Ad event reporting: a placement with TrackAdPresenterEnabled reports its request, load, show and
 * error as ad_pre_* events named after it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdEventReportingTest {
    private static final String PLACEMENT = "GameBoostMainTopCard";

    @BeforeClass
    public static void startAdServer() throws Exception {
        AdServer.shared();
    }

    @Test
    public void trackedPlacementReportsRequestLoadAndShow() throws Exception {
        AdTestEnv env = new AdTestEnv();
        // The tracking flag is set before the presenter is created and loaded, so the request
        // event is already reported.
        env.enable(PLACEMENT, AdTestEnv.NATIVE_UNIT, "Garleno_Native").put("TrackAdPresenterEnabled_" + PLACEMENT, "true");
        // The tracker is added before the load, so the request event lands in this list as well.
        List<String> events = track(env.app);
        final NativeAndBannerPresenter presenter = AdManager.getInstance().createAdPresenter(env.app, PLACEMENT, true);
        final List<String> loaded = new ArrayList<>();
        presenter.callback = new AdPresenterListener() {
            @Override
            public void onAdLoaded(String type) {
                loaded.add(type);
            }
        };
        presenter.loadAd(env.app);
        // showAd is called only after the listener has seen a load, so the show event comes third.
        AdTestEnv.await(() -> !loaded.isEmpty());
        presenter.showAd(env.app, new FrameLayout(env.app));

        // The list must hold exactly these three names in this order, with nothing else reported
        // during the test.
        assertEquals(Arrays.asList("ad_pre_request_" + PLACEMENT, "ad_pre_loaded_" + PLACEMENT, "ad_pre_show_" + PLACEMENT), events);
    }

    @Test
    public void failedPlacementReportsErrorOnlyWhenTracked() throws Exception {
        AdTestEnv env = new AdTestEnv();
        // The unit name yields no ad, so every load here ends in onAdError.
        env.enable(PLACEMENT, "unknown-unit", "Garleno_Native");
        List<String> events = track(env.app);
        loadUntilError(env);
        // Without the tracking flag the failed load reports nothing at all.
        assertEquals(0, events.size());

        env.put("TrackAdPresenterEnabled_" + PLACEMENT, "true");
        loadUntilError(env);
        // The list keeps growing across both loads, so this equality also shows that the first
        // load added nothing.
        assertEquals(Arrays.asList("ad_pre_request_" + PLACEMENT, "ad_pre_error_" + PLACEMENT), events);
    }

    private static void loadUntilError(AdTestEnv env) throws InterruptedException {
        NativeAndBannerPresenter presenter = AdManager.getInstance().createAdPresenter(env.app, PLACEMENT, true);
        // A one-element array serves as a counter the anonymous listener can change, since a
        // captured local must be effectively final.
        final int[] errors = new int[1];
        presenter.callback = new AdPresenterListener() {
            @Override
            public void onAdLoaded(String type) {
            }

            @Override
            public void onAdError() {
                errors[0]++;
            }
        };
        presenter.loadAd(env.app);
        AdTestEnv.await(() -> errors[0] > 0);
    }

    private static List<String> track(Context context) {
        final List<String> events = new ArrayList<>();
        // Each call adds one more tracker to the singleton; the returned list fills as events are
        // sent.
        AnalyticsTracker.getInstance().addTracker(new BaseTracker(context) {
            @Override
            public void sendEvent(String eventName, Map<String, String> params) {
                events.add(eventName);
            }
        });
        return events;
    }
}
