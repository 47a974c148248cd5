/*
 * Sets up Logger2 and CrashReporter by hand and reads back what they write under StoragePaths' log
 * folder. Logger2 is configured through static setters, all before the first createLogger. The
 * exception test swaps ExceptionReporter's listener and clears it in finally. The crash test
 * installs a CrashReporter as the default uncaught handler twice and restores the handler it found
 * at the end. It then checks that the log keeps both crashes while the handler set before the
 * first install is called once.
 */
package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alsato.boost.common.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The log file and crash log, set up as MainApplication.onCreate does.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingAndCrashTest {

    /**
     * Reads the whole file as UTF-8; a missing file throws, which fails the test.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logLineReachesTheAppLogFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger2.setTag("AlsaTo");
        String logPath = StoragePaths.getLogFile(context).getAbsolutePath();
        // The same folder is given for both arguments; info lines are expected in log.txt and
        // errors in error.txt inside it.
        Logger2.setLogFile(logPath, logPath);
        Logger2.enableFileLogging();
        // Level 1 lets info through, so the first line is expected in log.txt.
        Logger2.setLogLevel(1);

        Logger2.createLogger("LoggingTest").info("first line");
        Logger2.createLogger("LoggingTest").error("broken", new IllegalStateException("why"));

        assertTrue(read(new File(logPath, "log.txt")).contains("[LoggingTest] first line"));
        String errors = read(new File(logPath, "error.txt"));
        // The error file must hold both the message and the exception's class and message.
        assertTrue(errors.contains("broken") && errors.contains("IllegalStateException: why"));
    }

    @Test
    public void loggedExceptionIsReportedToTheExceptionListener() {
        final List<Throwable> reported = new ArrayList<>();
        ExceptionReporter.getInstance().listener = new ExceptionReporter.ExceptionListener() {
            @Override
            public void onException(Throwable exception) {
                reported.add(exception);
            }
        };
        try {
            IllegalStateException exception = new IllegalStateException("caught");
            // logException hands the exception to the listener and error with a throwable doesn't,
            // so the count stays at one.
            Logger2.createLogger("LoggingTest").logException(exception);
            Logger2.createLogger("LoggingTest").error("not reported", new IllegalStateException());
            assertEquals(1, reported.size());
            assertSame(exception, reported.get(0));
        } finally {
            // The listener belongs to a singleton, so it is cleared even when an assertion fails,
            // keeping it out of other tests.
            ExceptionReporter.getInstance().listener = null;
        }
    }

    @Test
    public void uncaughtExceptionIsWrittenToCrashLogAndHandedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        };
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            for (int i = 0; i < 2; i++) {
                // Installed twice, as a second Application start in one process would.
                CrashReporter crashReporter = CrashReporter.getInstance();
                // logDir is set to a file path, crash.log, which the test reads after both
                // crashes.
                crashReporter.logDir = new File(StoragePaths.getLogFile(context), "crash.log").getAbsolutePath();
                // In the second round this reads the reporter installed in the first round, not
                // previous; previous is expected to get only the first crash.
                CrashReporter.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(crashReporter);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message numbers each round by how many crashes previous has received
                        // so far: crash 0, then crash 1.
                        throw new IllegalArgumentException("crash " + handedOn.size());
                    }
                });
                thread.start();
                // join waits until the handler has run, so the log and handedOn are complete
                // before the next round or the asserts.
                thread.join();
            }
        } finally {
            // Restores the handler the test runner had, even when a round fails.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }

        String log = read(new File(StoragePaths.getLogFile(context), "crash.log"));
        assertTrue(log.contains("IllegalArgumentException: crash 0"));
        assertTrue(log.contains("IllegalArgumentException: crash 1"));
        // The file is expected to begin with a ==== header line.
        assertTrue(log.startsWith("==== "));
        assertEquals(1, handedOn.size());
        assertSame(IllegalArgumentException.class, handedOn.get(0).getClass());
    }
}
