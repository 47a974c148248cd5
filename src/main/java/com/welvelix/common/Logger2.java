/*
 * Wraps android.util.Log with a process-wide minimum level, an optional global tag and optional
 * appending to log files. The static setters change these settings for every instance at once;
 * each instance only carries its name, chosen when it is created. log filters by level and prints
 * to logcat. If file logging is enabled and setLogFile has set a path, it then appends a
 * timestamped line, sending error-level lines to the error file when one is set.
 */
package com.welvelix.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 日志工具类：android.util.Log 的包装，带全局日志级别和可选的日志文件。
 * 级别 1 debug，2 info，3 warn，4 error；低于当前级别的日志不输出。
 */
public final class Logger2 {
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    private static final Map<String, String> sClassTags = new HashMap<>();
    private static String sTag = "";
    /**
     * Starts at error, so until setLogLevel or enableDebugLog is called, only error() and
     * logException produce output.
     */
    private static int sLogLevel = LEVEL_ERROR;
    private static String sLogFile;
    private static String sErrorLogFile;
    private static boolean sFileLogging;

    private final String mName;

    private Logger2(String name) {
        mName = name;
    }

    public static Logger2 createLogger(Class<?> clazz) {
        String tag;
        synchronized (sClassTags) {
            // The tag is looked up only here, so registerClass affects loggers created after it,
            // not existing ones. An empty or absent tag falls back to the simple class name.
            tag = sClassTags.get(clazz.getName());
        }
        return new Logger2(tag == null || tag.isEmpty() ? clazz.getSimpleName() : tag);
    }

    public static Logger2 createLogger(String name) {
        return new Logger2(name);
    }

    /**
     * Hidden strings stay as they are: the argument is handed back unchanged.
     */
    public static String decode(String str) {
        return str;
    }

    public static void registerClass(Class<?> clazz, String tag) {
        synchronized (sClassTags) {
            sClassTags.put(clazz.getName(), tag);
        }
    }

    public static void setTag(String tag) {
        // Null is stored as "" so that log can test isEmpty; an empty tag makes each logger use
        // its own name as the logcat tag.
        sTag = tag == null ? "" : tag;
    }

    /**
     * Both are folders (the app passes its log folder, which also holds crash.log): lines go to
     * log.txt in the first, errors to error.txt in the second.
     */
    public static void setLogFile(String logDir, String errorLogDir) {
        sLogFile = logDir == null ? null : new File(logDir, "log.txt").getPath();
        sErrorLogFile = errorLogDir == null ? null : new File(errorLogDir, "error.txt").getPath();
    }

    public static void enableFileLogging() {
        sFileLogging = true;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void enableDebugLog() {
        setLogLevel(LEVEL_DEBUG);
    }

    public static void disableDebugLog() {
        setLogLevel(LEVEL_ERROR);
    }

    public void verbose(String msg) {
        // Verbose shares the debug level for filtering and differs only in its logcat priority.
        log(LEVEL_DEBUG, Log.VERBOSE, msg, null);
    }

    public void debug(String msg) {
        log(LEVEL_DEBUG, Log.DEBUG, msg, null);
    }

    public void info(String msg) {
        log(LEVEL_INFO, Log.INFO, msg, null);
    }

    public void warn(String msg) {
        log(LEVEL_WARN, Log.WARN, msg, null);
    }

    public void warn(String msg, Throwable tr) {
        log(LEVEL_WARN, Log.WARN, msg, tr);
    }

    public void error(String msg) {
        log(LEVEL_ERROR, Log.ERROR, msg, null);
    }

    public void error(Throwable tr) {
        log(LEVEL_ERROR, Log.ERROR, tr == null ? null : tr.getMessage(), tr);
    }

    public void error(String msg, Throwable tr) {
        log(LEVEL_ERROR, Log.ERROR, msg, tr);
    }

    /**
     * Logs the exception as an error and reports it through ExceptionReporter.
     */
    public void logException(Throwable tr) {
        error(tr);
        ExceptionReporter.getInstance().report(tr);
    }

    private void log(int level, int priority, String msg, Throwable tr) {
        // Example: with sLogLevel at LEVEL_WARN (3), debug and info (1, 2) return here, while warn
        // and error (3, 4) pass.
        if (level < sLogLevel) {
            return;
        }
        String text = "[" + mName + "] " + msg;
        if (tr != null) {
            StringWriter writer = new StringWriter();
            tr.printStackTrace(new PrintWriter(writer));
            text += "\n" + writer;
        }
        Log.println(priority, sTag.isEmpty() ? mName : sTag, text);
        if (sFileLogging) {
            // Error-level text goes to the error file only when one is set; otherwise it goes to
            // the general log file like every other level. With neither file set, writeToFile
            // returns at once.
            writeToFile(level >= LEVEL_ERROR && sErrorLogFile != null ? sErrorLogFile : sLogFile, text);
        }
    }

    /**
     * Synchronized on the class so lines from several threads are appended whole, one at a time.
     * If the folder cannot be created the write is skipped, and an IOException is only reported to
     * logcat.
     */
    private static synchronized void writeToFile(String path, String text) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            Log.e(sTag, "Fail to write log file " + path, e);
        }
    }
}
