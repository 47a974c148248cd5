package com.alsato.boost.chargemonitor.battery;

import com.welvelix.common.Logger2;

/**
 * The charge monitor's debug trail: the power events, with the time they came.
 */
public class DebugLogger {
    private static final Logger2 log = Logger2.createLogger(DebugLogger.class);

    public static void log(String message) {
        log.debug(System.currentTimeMillis() + " " + message);
    }
}
