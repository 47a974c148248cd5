/*
 * Stand-in for the outside antivirus engine SDK, which is not served here. It keeps the entry
 * points the app calls and does the matching itself against the local threat list
 * (assets/av/threats.txt); see AvEngineWrapper.
 */
package com.alsato.boost.common.avengine.core;

import android.content.Context;

import com.alsato.boost.common.avengine.core.model.AvEngineWrapper;

/**
 * Holds the one antivirus engine of the app.
 */
public final class AvEngineHolder {
    private static volatile AvEngineHolder sInstance;

    public final Engine engine;

    private AvEngineHolder(Context context) {
        engine = new Engine(new AvEngineWrapper(context.getApplicationContext()));
    }

    public static AvEngineHolder getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AvEngineHolder.class) {
                if (sInstance == null) {
                    sInstance = new AvEngineHolder(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The engine as the SDK hands it out: the wrapper does the scanning.
     */
    public static final class Engine {
        public final AvEngineWrapper wrapper;

        Engine(AvEngineWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }
}
