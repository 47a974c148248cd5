package com.google.firebase.perf.network;

import java.io.IOException;

/**
 * Stand-in for Firebase Performance's network instrumentation, which is not served here. Nothing
 * is measured: the connection is handed back as it came.
 */
public class FirebasePerfUrlConnection {
    public static Object instrument(Object urlConnection) throws IOException {
        return urlConnection;
    }
}
