/*
 * Common base for the flashlight backends, each of which reports support and on-state and toggles
 * the light. Subclasses may keep a wake lock in the shared wakeLock field, which releaseWakeLock
 * frees only when it is held, logging any failure instead of throwing.
 */
package com.alsato.boost.toolbar.business.flashlight;

import android.os.PowerManager;

import com.welvelix.common.Logger2;

/**
 * 手电筒控制类
 */
public abstract class BaseFlashlight
{
    static final         Logger2         log       = Logger2.createLogger(BaseFlashlight.class);
    PowerManager.WakeLock wakeLock = null;

    protected final void releaseWakeLock()
    {
        try
        {
            if (wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    public abstract boolean isSupported();

    public abstract boolean isOn();

    public abstract void toggle();
}
