/*
 * Replaces TrafficStats' per-uid counters with values from a static map keyed by uid, each entry
 * holding received then sent bytes. A uid without an entry reads as TrafficStats.UNSUPPORTED. The
 * map outlives each test, so tests must clear it themselves.
 */
package com.alsato.boost.networkanalysis;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's TrafficStats with per-app counters that a test sets.
 */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {
    static final Map<Integer, long[]> uidBytes = new HashMap<>();

    static void setUidBytes(int uid, long rxBytes, long txBytes) {
        // A later call for the same uid replaces its pair.
        uidBytes.put(uid, new long[]{rxBytes, txBytes});
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        long[] bytes = uidBytes.get(uid);
        return bytes == null ? TrafficStats.UNSUPPORTED : bytes[0];
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        long[] bytes = uidBytes.get(uid);
        return bytes == null ? TrafficStats.UNSUPPORTED : bytes[1];
    }
}
