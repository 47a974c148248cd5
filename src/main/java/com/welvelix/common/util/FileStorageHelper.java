package com.welvelix.common.util;

/**
 * Storage helper of the library; only registered with Logger2 by the app.
 */
public final class FileStorageHelper {
    private FileStorageHelper() {
    }
}
