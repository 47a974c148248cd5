/*
 * Resets GtmHelper's static state, loads the test container and installs a config source into the
 * ConfigManager singleton, then reads values through BoostSettings and ConfigManager. Order
 * matters: initGtm must reach its listener's onReady before a source is set. In the Remote Config
 * test, the source is swapped only inside RemoteConfigHelper's onReady, which is expected to run
 * once the main looper is idled. parserRules needs none of this and exercises ConfigValueParser
 * directly, with a low and a high first argument to show how percentage booleans depend on it.
 */
package com.welvelix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.alsato.boost.R;
import com.alsato.boost.common.BoostSettings;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Config values read through ConfigManager, fed as MainApplication feeds it: GTM's test container
 * (R.raw.c) alone, or with Firebase Remote Config's defaults (R.xml.c) for the FrcEnabledKeys.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private static void initGtm(Context context) throws Exception {
        // The app's start loads the default container (R.raw.b) and GtmHelper keeps the first one:
        // start over as a process does with the test container switched on.
        for (int i = 0; i < 250 && !GtmHelper.isReady(); i++) {
            Thread.sleep(20);
        }
        synchronized (GtmHelper.class) { // until the app's onContainerReady has returned
            for (String name : new String[]{"holder", "container", "ready"}) {
                Field field = GtmHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                // ready goes back to false, and holder and container to null.
                field.set(null, name.equals("ready") ? (Object) false : null);
            }
        }
        final CountDownLatch ready = new CountDownLatch(1);
        // Empty container ID with the test container resource; the latch blocks the test until the
        // listener's onReady is called.
        GtmHelper.init(context, "", R.raw.c, new GtmHelper.Listener() {
            @Override
            public void onReady() {
                ready.countDown();
            }

            @Override
            public void onUpdated() {
            }
        });
        // Fails the test if the container isn't ready within five seconds, rather than reading
        // values from an empty config.
        assertTrue(ready.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void readsTypedValuesFromGtm() throws Exception {
        initGtm(RuntimeEnvironment.getApplication());
        ConfigSource configSource = new GtmConfigSource();
        // The parser gets 10 as its first argument, the same as lowUser in parserRules, so
        // percentage values resolve as they do for that parser.
        ConfigManager.getInstance().setSource(configSource, new ConfigValueParser(10, configSource.getSourceName()));
        ConfigManager config = ConfigManager.getInstance();

        assertTrue(config.isReady());
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(BoostSettings.isChargeMonitorAvailable(context));
        assertFalse(BoostSettings.isAutoBoostAvailable(context));
        assertTrue(BoostSettings.shouldScanFromThirdParty(context));
        assertTrue(BoostSettings.shouldReflectColorWithMem(context));
        assertEquals(120000L, BoostSettings.getMemoryBoostNotCleanInterval(context));
        // The second argument is the default: here the container's value wins, while fc_Missing
        // falls back to its default.
        assertEquals("UA-000000000-2", config.getString("fc_GaTrackIdPv", "UA-000000000-1"));
        assertEquals("none", config.getString("fc_Missing", "none"));
        assertEquals(2L, GtmHelper.getVersionId());

        // A scene's own key wins over the plain one; without the scene the plain key answers.
        assertArrayEquals(new String[]{"Garleno"},
                config.getStringArray(new ConfigKey("ads", new String[]{"ProviderList", "NB_Main"}, "SCENE")));
        assertArrayEquals(new String[]{"Garleno", "Admob"},
                config.getStringArray(new ConfigKey("ads", new String[]{"ProviderList", "NB_Main"}, "OTHER")));
        // A null scene reads the plain EnabledRange key, whose value comes back as the pair (0,
        // 49).
        Pair<Integer, Integer> range = config.getIntRange(new ConfigKey("ads", new String[]{"EnabledRange", "NB_Main"}, null));
        assertEquals(Integer.valueOf(0), range.first);
        assertEquals(Integer.valueOf(49), range.second);
    }

    @Test
    public void readsFrcEnabledKeysFromRemoteConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // FirebaseApp must exist before RemoteConfigHelper.init, and initializing the default app
        // twice in one process throws, so an existing app is reused.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build());
        }
        initGtm(context);
        final AtomicInteger updated = new AtomicInteger();
        RemoteConfigHelper.init(new RemoteConfigHelper.Listener() {
            @Override
            public void onReady() {
                ConfigSource configSource = new RemoteConfigSource();
                ConfigManager.getInstance().setSource(configSource, new ConfigValueParser(10, configSource.getSourceName()));
            }

            @Override
            public void onUpdated() {
                updated.incrementAndGet();
            }
        });
        // The listener callbacks are expected only after the main looper's queued work has run;
        // the asserts below depend on onReady having swapped the source.
        shadowOf(Looper.getMainLooper()).idle();

        // Listed in GTM's FrcEnabledKeys: Remote Config's 300000, not GTM's 60000.
        assertEquals(300000L, BoostSettings.getScanJunkInEntryInterval(context));
        assertTrue(BoostSettings.isChargeMonitorAvailable(context));
        assertEquals(1L, RemoteConfigHelper.getVersionId());
        // Exactly one onUpdated call is expected from this init.
        assertEquals(1, updated.get());
    }

    @Test
    public void parserRules() {
        ConfigValueParser lowUser = new ConfigValueParser(10, "");
        ConfigValueParser highUser = new ConfigValueParser(80, "");

        // Booleans are trimmed and case-insensitive; an unknown word such as maybe returns the
        // given default.
        assertTrue(lowUser.parseBoolean(" YES ", false));
        assertFalse(lowUser.parseBoolean("false", true));
        assertTrue(lowUser.parseBoolean("maybe", true));
        // A percentage is decided by the parser's first argument: 50% is true for 10 and false for
        // 80, whatever the default.
        assertTrue(lowUser.parseBoolean("50%", false));
        assertFalse(highUser.parseBoolean("50%", true));
        assertFalse(highUser.parseBoolean("", false));

        assertEquals(7L, lowUser.parseLong(" 7 ", 0L));
        // Trailing text makes the whole value invalid, so the default 3 comes back rather than 7.
        assertEquals(3L, lowUser.parseLong("7s", 3L));
        // The one-argument form defaults to 0, also for null.
        assertEquals(0L, lowUser.parseLong(null));

        // Two list forms are accepted: pipe-separated with each item trimmed, or a JSON array. A
        // malformed array or a blank string gives null, not an empty array.
        assertArrayEquals(new String[]{"a", "b"}, lowUser.parseStringArray(" a | b "));
        assertArrayEquals(new String[]{"a", "b"}, lowUser.parseStringArray("[\"a\", \"b\"]"));
        assertNull(lowUser.parseStringArray("[\"a\""));
        assertNull(lowUser.parseStringArray("  "));

        // A range needs two numeric ends: a single number or letters give null.
        assertNull(lowUser.parseRange("10"));
        assertNull(lowUser.parseRange("a-b"));
        assertEquals(30, lowUser.parsePercentage("30%"));
        // 130% and non-numbers give -1 rather than a clamped value.
        assertEquals(-1, lowUser.parsePercentage("130%"));
        assertEquals(-1, lowUser.parsePercentage("x"));

        // Split at the colon into a name and a Long; an empty name gives null.
        Pair<String, Long> pair = lowUser.parseKeyTimeValuePair("Interstitial:60000");
        assertEquals("Interstitial", pair.first);
        assertEquals(Long.valueOf(60000), pair.second);
        assertNull(lowUser.parseKeyTimeValuePair(":5"));
    }
}
