// Stand-in for Crashlytics (the SDK is not served here). It keeps the exceptions it is given and sends
// nothing anywhere; crash() throws, as a crash test must.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public final class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    /** Every exception logged, oldest first. */
    public static final List<Throwable> loggedExceptions = new ArrayList<>();

    private Crashlytics() {
    }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }

    public void crash() {
        throw new RuntimeException("Crash requested");
    }
}
