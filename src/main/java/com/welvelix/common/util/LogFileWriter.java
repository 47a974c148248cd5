/*
 * Each call opens the file in append mode, writes and closes it under a class-wide lock, so
 * concurrent writers in one process never interleave.
 */
package com.welvelix.common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends text to a log file, creating its folder when needed.
 */
public final class LogFileWriter {
    private LogFileWriter() {
    }

    public static synchronized void write(String content, File file) throws IOException {
        File dir = file.getParentFile();
        // Fails before opening when a missing parent folder can't be made; a file with no parent
        // path skips this check.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Fail to create dir " + dir);
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content);
        }
    }
}
