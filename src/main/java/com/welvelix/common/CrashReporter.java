/*
 * Records uncaught exceptions. The single shared instance, once installed as a handler, writes the
 * stack trace under a timestamp header through LogFileWriter into the directory named by logDir.
 * It then passes the same thread and throwable on to defaultHandler. Both logDir and
 * defaultHandler are public, and the class itself sets neither, so the caller must set both before
 * a crash.
 */
package com.welvelix.common;

import android.text.TextUtils;

import com.welvelix.common.util.LogFileWriter;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录 App 崩溃原因的工具类，单例模式。
 * 崩溃信息写入 logDir 后交给 defaultHandler 继续处理。
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("241D0E17372F17090B03012D"));

    public String logDir;
    public static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile CrashReporter instance;
    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }

        return instance;
    }

    private CrashReporter() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            // HH is the 24-hour clock, so 15:04 prints as 15:04.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            String content = "==== " + time + " ====\n";
            content += stringWriter.toString();
            content += "=============================\n";

            // With logDir null or empty nothing is written, but the crash is still forwarded
            // below.
            if (!TextUtils.isEmpty(logDir)) {
                File logDirFile = new File(logDir);
                LogFileWriter.write(content, logDirFile);
            }

        } catch (Exception e) {
            // Any failure while formatting or writing is logged and swallowed, so the forwarding
            // step below still runs.
            logger.error(e.getMessage(), e);
        }

        // A second install would have saved this reporter as the previous handler: skip it.
        if (defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
