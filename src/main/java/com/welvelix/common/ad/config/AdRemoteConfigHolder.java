/*
 * Single process-wide holder of the "ads" remote config: load hands it a source and parser, and
 * refresh resets the inherited controller when there is one.
 */
package com.welvelix.common.ad.config;

import com.welvelix.common.ConfigSource;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.RemoteConfigWrapper;

import java.util.Random;

/**
 * The "ads" remote config, loaded at start from the app's config source.
 */
public final class AdRemoteConfigHolder extends RemoteConfigWrapper {
    private static volatile AdRemoteConfigHolder instance;
    private static final Random random = new Random();

    public static AdRemoteConfigHolder getInstance() {
        if (instance == null) {
            synchronized (AdRemoteConfigHolder.class) {
                if (instance == null) {
                    instance = new AdRemoteConfigHolder();
                }
            }
        }
        return instance;
    }

    public void load(ConfigSource configSource, ConfigValueParser configValueParser) {
        setSource(configSource, configValueParser);
    }

    /**
     * True for percent of the calls, percent being 0 to 100.
     */
    public static boolean checkPercentage(float percent) {
        // nextFloat lies in [0,1), so the product covers [0,100): a percent of 0 never passes and
        // 100 always does. Each call draws a new number, unlike the fixed per-user number in
        // ConfigValueParser.
        return random.nextFloat() * 100 < percent;
    }

    public void refresh() {
        if (controller != null) {
            controller.reset();
        }
    }
}
