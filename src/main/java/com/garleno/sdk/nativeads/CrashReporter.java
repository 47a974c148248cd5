/*
 * Installs, at most once per process, a default uncaught-exception handler that first sends the
 * crash to a debug log server and then passes it on to the default handler that was set before.
 * The singleton and the synchronized flag keep repeated installHandler calls from stacking
 * handlers on each other.
 */
package com.garleno.sdk.nativeads;

import com.garleno.sdk.commons.net.NoOpResponseListener;
import com.garleno.sdk.nativeads.log.LogSender;

class CrashReporter
{
    private static final CrashReporter INSTANCE  = new CrashReporter();
    /**
     * Read and written only under the instance lock, so later calls do nothing once it is true.
     */
    private              boolean       installed = false;

    private CrashReporter()
    {
    }

    static CrashReporter getInstance()
    {
        return INSTANCE;
    }

    synchronized void installHandler(final String debugLogServerUrl, final String appKey, final boolean testMode, final DeviceInfoProvider deviceInfoProvider)
    {
        if (!installed)
        {
            installed = true;
            // Kept so the crash still reaches the earlier handler once it has been logged.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(final Thread thread, final Throwable throwable)
                {
                    new LogSender(debugLogServerUrl).send(appKey, testMode, deviceInfoProvider, "CRUSH", "Unexpected crash", throwable, NoOpResponseListener.NO_OP);
                    previousHandler.uncaughtException(thread, throwable);
                }
            });
        }
    }

}
