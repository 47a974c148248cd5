/*
 * Lazily creates one NetworkAnalysisState per process behind a synchronized getter, handing it the
 * application context rather than the caller's.
 */
package com.alsato.boost.networkanalysis;

import android.content.Context;

import com.alsato.boost.networkanalysis.core.NetworkAnalysisState;

/**
 * Process-wide entry to network analysis; it holds the traffic monitor.
 */
public class NetworkAnalysisController {
    private static NetworkAnalysisController instance;

    public final NetworkAnalysisState state;

    private NetworkAnalysisController(Context context) {
        state = new NetworkAnalysisState(context.getApplicationContext());
    }

    public static synchronized NetworkAnalysisController getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkAnalysisController(context);
        }
        return instance;
    }
}
