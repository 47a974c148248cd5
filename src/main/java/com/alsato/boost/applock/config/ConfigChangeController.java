package com.alsato.boost.applock.config;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.service.AppLockMonitorService;
import com.welvelix.common.util.ServiceStarter;

/**
 * Tells the running monitor service that a setting changed, so it reloads what it caches.
 * Type 4 is the list of locked apps.
 */
public final class ConfigChangeController {

    private ConfigChangeController() {
    }

    public static void notifyConfigChanged(Context context, int type) {
        // The monitor runs only while app lock is on; it reads everything afresh when it starts.
        if (!AppLockConfig.isEnabled(context)) {
            return;
        }
        Intent intent = new Intent(context, AppLockMonitorService.class);
        intent.setAction("config_changed");
        intent.putExtra("config_type", type);
        ServiceStarter.getInstance(context).startService(intent, false);
    }
}
