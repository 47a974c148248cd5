/*
 * Starts ToolbarService again when this broadcast arrives, but only while the toolbar setting is
 * enabled. The controller singleton supplies the application context used for both the settings
 * check and the service start.
 */
package com.alsato.boost.toolbar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.toolbar.business.ToolbarController;
import com.alsato.boost.toolbar.ToolbarSettings;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.util.ServiceStarter;

/**
 * Restarts {@link ToolbarService} when the toolbar is enabled.
 */
public class RetryStartToolbarReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ToolbarController toolbarController = ToolbarController.getInstance(context);
        // When the setting is off, the broadcast is ignored, so a retry cannot bring back a
        // toolbar the user disabled.
        if (ToolbarSettings.isEnabled(toolbarController.appContext)) {
            Intent service = new Intent(toolbarController.appContext, ToolbarService.class);
            ServiceStarter.getInstance(toolbarController.appContext).startService(service, true);
        }
    }
}
