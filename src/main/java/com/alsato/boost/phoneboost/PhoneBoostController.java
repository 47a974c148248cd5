package com.alsato.boost.phoneboost;

import android.app.ActivityManager;
import android.content.Context;

import com.alsato.boost.phoneboost.core.PhoneBoostState;
import com.alsato.boost.phoneboost.model.MemoryUsage;

/**
 * Process-wide entry to phone boost. It holds the memory monitor state and the latest memory
 * sample, which the monitor refreshes.
 */
public class PhoneBoostController {
    private static PhoneBoostController instance;

    public final PhoneBoostState state;
    public MemoryUsage memoryUsage;

    private PhoneBoostController(Context context) {
        Context appContext = context.getApplicationContext();
        state = new PhoneBoostState(appContext);
        memoryUsage = readMemoryUsage(appContext);
    }

    public static synchronized PhoneBoostController getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneBoostController(context);
        }
        return instance;
    }

    /**
     * Reads the system's memory figures. The sample is marked empty when the system gives none.
     */
    public static MemoryUsage readMemoryUsage(Context context) {
        MemoryUsage memoryUsage = new MemoryUsage();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            memoryUsage.isEmpty = true;
            return memoryUsage;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        memoryUsage.totalBytes = memoryInfo.totalMem;
        memoryUsage.availableBytes = memoryInfo.availMem;
        memoryUsage.isEmpty = memoryInfo.totalMem <= 0;
        return memoryUsage;
    }
}
