/*
 * Process-wide singleton that counts feature-screen openings. getInstance creates it on first use,
 * and both methods are synchronized, so concurrent callers share one instance and no increment is
 * lost.
 */
package com.alsato.boost.common;

/**
 * 记录本进程内功能页面被打开的次数。
 */
public class FeatureLaunchTracker {
    private static FeatureLaunchTracker instance;

    private int launchCount;

    public static synchronized FeatureLaunchTracker getInstance() {
        if (instance == null) {
            instance = new FeatureLaunchTracker();
        }
        return instance;
    }

    private FeatureLaunchTracker() {
    }

    public synchronized void onFeatureLaunched() {
        launchCount++;
    }
}
