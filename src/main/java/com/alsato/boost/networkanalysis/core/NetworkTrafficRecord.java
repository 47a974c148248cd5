package com.alsato.boost.networkanalysis.core;

import android.net.TrafficStats;

/**
 * The bytes an app (by its uid) has received and sent since the device started.
 */
public final class NetworkTrafficRecord {
    public final long rxBytes;
    public final long txBytes;

    public NetworkTrafficRecord(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    /**
     * Counters the device does not keep count as 0.
     */
    public static NetworkTrafficRecord ofUid(int uid) {
        return new NetworkTrafficRecord(Math.max(0, TrafficStats.getUidRxBytes(uid)), Math.max(0, TrafficStats.getUidTxBytes(uid)));
    }

    public long getTotalBytes() {
        return rxBytes + txBytes;
    }
}
