package com.welvelix.common;

/**
 * Task helper of the library; only registered with Logger2 by the app.
 */
public final class TaskUtils {
    private TaskUtils() {
    }
}
