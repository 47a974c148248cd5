/*
 * Checks three things. BoostSettings takes its feature flags and an interval from whatever source
 * ConfigManager holds. ChannelHelper turns the channel id stored in AppPrefs into a Channel value.
 * AdConfigStrings.shouldShowRate decides from the result counters in AppPrefs. ConfigManager is a
 * shared singleton, so a source set in one test would leak into later tests; tearDown swaps in an
 * empty source that reports not ready. The first assertions of remoteFlagsReplaceTheDefaults
 * depend on that, because they expect the built-in defaults.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsato.boost.common.config.AdConfigStrings;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.ConfigSource;
import com.welvelix.common.ConfigValueParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote feature flags under their "fc" keys, the channel, the licence check and the rate and
 * share prompts counted in AppPrefs.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsAndFlagsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Remote config values by key name.
     */
    static final class MapSource implements ConfigSource {
        /**
         * Keys map to raw strings. getLong parses with Long.parseLong, so a missing key throws
         * NumberFormatException rather than returning a default. hasValue uses containsKey, so a
         * key put with a null value still counts as present.
         */
        final Map<String, String> values = new HashMap<>();
        /**
         * A new source reports ready, so values put into it take effect at once; tearDown clears
         * this to get the opposite case.
         */
        boolean ready = true;

        @Override
        public long getLong(String key) {
            return Long.parseLong(values.get(key));
        }

        @Override
        public String getString(String key) {
            return values.get(key);
        }

        @Override
        public boolean hasValue(String key) {
            return values.containsKey(key);
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        /**
         * Does nothing, so the map keeps its values for the whole test.
         */
        @Override
        public void reset() {
        }

        @Override
        public String getSourceName() {
            return "test";
        }
    }

    @After
    public void tearDown() {
        // An empty, not-ready source is installed after every test so later tests read the
        // defaults again.
        MapSource notReady = new MapSource();
        notReady.ready = false;
        ConfigManager.getInstance().setSource(notReady, new ConfigValueParser(0, "test"));
    }

    @Test
    public void remoteFlagsReplaceTheDefaults() {
        assertTrue(BoostSettings.isAutoBoostAvailable(context));
        assertFalse(BoostSettings.isChargeMonitorAvailable(context));
        // With no usable remote source the default is 180000; the remote string "60000" below
        // replaces it once parsed.
        assertEquals(180000L, BoostSettings.getMemoryBoostNotCleanInterval(context));

        MapSource source = new MapSource();
        // Remote keys are the setting names with an "fc_" prefix, and every value is a string,
        // including booleans.
        source.values.put("fc_AutoBoostEnabled", "false");
        source.values.put("fc_ChargeMonitorEnabled", "true");
        source.values.put("fc_MemoryBoostNotCleanInterval", "60000");
        ConfigManager.getInstance().setSource(source, new ConfigValueParser(0, "test"));

        assertFalse(BoostSettings.isAutoBoostAvailable(context));
        assertTrue(BoostSettings.isChargeMonitorAvailable(context));
        assertEquals(60000L, BoostSettings.getMemoryBoostNotCleanInterval(context));
    }

    @Test
    public void channelAndLicence() {
        ChannelHelper.initChannel(context);
        assertEquals(ChannelHelper.Channel.Global, ChannelHelper.getChannel(context));
        // Id 7 maps to Xiaomi, while id 99 below has no mapping and falls back to Global.
        AppPrefs.setChannelId(context, 7);
        assertEquals(ChannelHelper.Channel.Xiaomi, ChannelHelper.getChannel(context));
        // Unknown ids fall back to Global.
        AppPrefs.setChannelId(context, 99);
        assertEquals(ChannelHelper.Channel.Global, ChannelHelper.getChannel(context));

        // Not the official package, and the store answers unpaid.
        assertFalse(AppVerifier.isOfficialPackage(context));
        assertFalse(AppVerifier.isLicensedOrOfficial(context));
    }

    @Test
    public void ratePromptComesAfterTheSecondResultThenEveryFifthUntilRated() {
        // With no rate dialog recorded, a count of 1 is too early and 2 is the first count that
        // shows the prompt.
        AppPrefs.setTaskResultShowTimes(context, 1);
        assertFalse(AdConfigStrings.shouldShowRate(context));
        AppPrefs.setTaskResultShowTimes(context, 2);
        assertTrue(AdConfigStrings.shouldShowRate(context));

        // The prompt is recorded as shown at count 2, so 6 (2 + 4) is too soon and 7 (2 + 5) shows
        // it again.
        AppPrefs.setOperationCountWhenShowRateDialog(context, 2);
        AppPrefs.setTaskResultShowTimes(context, 6);
        assertFalse(AdConfigStrings.shouldShowRate(context));
        AppPrefs.setTaskResultShowTimes(context, 7);
        assertTrue(AdConfigStrings.shouldShowRate(context));

        // After markRated no count brings the prompt back.
        AppPrefs.markRated(context);
        assertFalse(AdConfigStrings.shouldShowRate(context));
    }
}
