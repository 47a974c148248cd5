package com.alsato.boost.phoneboost.model;

/**
 * One sample of the device memory: total and available bytes. isEmpty marks a sample that could
 * not be taken; isInHealthPeriod marks the quiet time right after a boost.
 */
public class MemoryUsage {
    public long totalBytes;
    public long availableBytes;
    public boolean isEmpty;
    public boolean isInHealthPeriod;

    public long getUsedBytes() {
        return totalBytes - availableBytes;
    }

    /**
     * Used memory in whole percent, 0 for an empty sample.
     */
    public int getUsedPercent() {
        if (isEmpty || totalBytes <= 0) {
            return 0;
        }
        return (int) (getUsedBytes() * 100 / totalBytes);
    }
}
