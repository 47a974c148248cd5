/*
 * Lazily created singleton that passes caught throwables to one listener set by the app; when no
 * listener is set, report drops the throwable without logging it.
 */
package com.welvelix.common;

/**
 * Hands caught (non-fatal) exceptions to the listener the app sets, e.g. a crash service.
 */
public final class ExceptionReporter {
    public static final Logger2 logger = Logger2.createLogger(ExceptionReporter.class);

    private static volatile ExceptionReporter instance;

    public volatile ExceptionListener listener;

    public static ExceptionReporter getInstance() {
        if (instance == null) {
            synchronized (ExceptionReporter.class) {
                if (instance == null) {
                    instance = new ExceptionReporter();
                }
            }
        }
        return instance;
    }

    private ExceptionReporter() {
    }

    public void report(Throwable throwable) {
        // The volatile field is read once, so a listener cleared by another thread between the
        // null check and the call cannot cause a NullPointerException.
        ExceptionListener exceptionListener = listener;
        if (exceptionListener != null) {
            exceptionListener.onException(throwable);
        }
    }

    public interface ExceptionListener {
        void onException(Throwable exception);
    }
}
