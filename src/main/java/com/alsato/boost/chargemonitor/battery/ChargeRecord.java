package com.alsato.boost.chargemonitor.battery;

/**
 * One charging session: from plug-in to unplug, with the battery level at each end.
 */
public class ChargeRecord {
    public long startTime;
    public int startPercent;
    /**
     * 0 while the session is open.
     */
    public long endTime;
    public int endPercent;

    public ChargeRecord(long startTime, int startPercent) {
        this.startTime = startTime;
        this.startPercent = startPercent;
    }
}
