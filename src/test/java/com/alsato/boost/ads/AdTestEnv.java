package com.alsato.boost.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.alsato.boost.application.startup.AdInitializer;

import com.welvelix.common.ConfigManager;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.ad.AdEventDispatcher;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdManager2;
import com.welvelix.common.ad.AdPreloadController;
import com.welvelix.common.ad.MapConfigSource;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.AdRemoteConfigHolder;
import com.welvelix.common.track.AnalyticsTracker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: fresh ad singletons, the ad setup of the app start (AdInitializer), and an "ads"
 * config held in a map (key names as ConfigKey builds them, e.g. ads_Enabled_&lt;placement&gt;).
 */
final class AdTestEnv {
    static final String NATIVE_TOKEN = "local-native-token";
    static final String NATIVE_UNIT = "local-native-unit";

    final Application app = RuntimeEnvironment.getApplication();
    final MapConfigSource config = new MapConfigSource();

    AdTestEnv() {
        for (Class<?> singleton : new Class<?>[]{AdManager.class, AdManager2.class, AdConfigManager.class,
                AdPreloadController.class, AdEventDispatcher.class, AdRemoteConfigHolder.class, ConfigManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(AnalyticsTracker.class, "instance", null);
        // The app start's ad setup, then the test's "ads" config in place of the shipped one.
        new AdInitializer().onGtmReady(app);
        AdRemoteConfigHolder.getInstance().load(config, new ConfigValueParser(50, config.getSourceName()));
        put("AdInitInfo_Garleno", Uri.encode("{\"adToken\":\"local-app-token\",\"nativeAdToken\":\"" + NATIVE_TOKEN + "\"}"));
    }

    /**
     * Sets ads_&lt;name&gt; to value.
     */
    AdTestEnv put(String name, String value) {
        config.values.put("ads_" + name, value);
        return this;
    }

    /**
     * Enables the placement with the given providers ("Garleno_Native", ...), each with unit.
     */
    AdTestEnv enable(String placement, String unit, String... providers) {
        put("Enabled_" + placement, "true");
        put("ProviderList_" + placement, String.join("|", providers));
        for (String provider : providers) {
            put("AdUnitId_" + provider + "_" + placement, unit);
        }
        return this;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
