/*
 * Persists the toolbar's enabled flag and starts or stops ToolbarService to match, through one
 * process-wide instance. start() saves true and then launches the service through ServiceStarter,
 * and stop() saves false and then stops it, so the stored flag is updated before the service is
 * started or stopped.
 */
package com.alsato.boost.toolbar.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.toolbar.ToolbarSettings;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.util.ServiceStarter;
import com.welvelix.common.Logger2;

/**
 * 通知栏开关器
 * 控制toolbar 的start,stop
 */
public class ToolbarController
{
    private static final Logger2 log = Logger2.createLogger(ToolbarController.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile ToolbarController sInstance;
    public         Context           appContext;

    private ToolbarController(Context context)
    {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking relies on the volatile field for safe publication, and the context
     * passed on any later call is ignored.
     */
    public static ToolbarController getInstance(Context context)
    {
        if (sInstance == null)
        {
            synchronized (ToolbarController.class)
            {
                if (sInstance == null)
                {
                    sInstance = new ToolbarController(context);
                }
            }
        }
        return sInstance;
    }

    public final void start()
    {
        ToolbarSettings.setEnabled(appContext , true);

        final Intent intent = new Intent(appContext , ToolbarService.class);
        ServiceStarter.getInstance(appContext).startService(intent , true);
    }

    public final void stop()
    {
        ToolbarSettings.setEnabled(appContext , false);

        final Intent intent = new Intent(appContext , ToolbarService.class);
        appContext.stopService(intent);
    }
}
