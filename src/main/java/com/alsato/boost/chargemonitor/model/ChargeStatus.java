package com.alsato.boost.chargemonitor.model;

/**
 * The battery's state while charging, as the charge monitor screen shows it.
 */
public final class ChargeStatus {
    public static final int STATUS_HEALTHY = 0;
    public static final int STATUS_OVERHEATED = 1;
    /**
     * Fully charged and still plugged in.
     */
    public static final int STATUS_FULL = 2;

    private ChargeStatus() {
    }
}
