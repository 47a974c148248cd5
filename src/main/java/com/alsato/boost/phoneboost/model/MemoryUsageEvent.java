package com.alsato.boost.phoneboost.model;

/**
 * Posted on the EventBus each time the memory monitor takes a sample.
 */
public class MemoryUsageEvent {
    public int usedPercent;

    public MemoryUsageEvent(int usedPercent) {
        this.usedPercent = usedPercent;
    }
}
