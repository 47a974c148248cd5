/*
 * Reads CPU model, maximum frequency, core count, ABI and a short-interval usage figure from
 * kernel files and Build, each method falling back to a default instead of throwing.
 */
package com.alsato.boost.devicestatus.business;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * CPU facts from /proc and /sys.
 */
public final class CpuInfoUtils {

    /**
     * The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCpuModel(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    // Keeps the text after the first colon, so "Hardware\t: ABC" gives "ABC".
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException ignored) {
        }
        // Reached when the file can't be read or has no Hardware line.
        return Build.HARDWARE;
    }

    /**
     * The highest frequency of cpu0, such as "2.0GHz", or "" when unreadable.
     */
    public static String getCpuFrequency(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            // A null line makes trim throw NullPointerException, which the catch turns into an
            // empty string.
            long khz = Long.parseLong(reader.readLine().trim());
            // The file holds kHz; 2016000 becomes 2.016 GHz and prints as "2.0GHz", with Locale.US
            // keeping the dot as the decimal mark.
            return String.format(Locale.US, "%.1fGHz", khz / 1000000.0);
        } catch (IOException | NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuArchitecture(Context context) {
        // The first supported ABI is the most preferred one.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    /**
     * CPU usage in percent over two /proc/stat samples 100 ms apart, 0 when unreadable.
     */
    public static int getCpuUsage() {
        long[] first = readCpuTimes();
        if (first == null) {
            return 0;
        }
        try {
            // Blocks the calling thread for the sampling gap.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            return 0;
        }
        long[] second = readCpuTimes();
        if (second == null) {
            return 0;
        }
        long total = second[0] - first[0];
        long idle = second[1] - first[1];
        // Busy share of the elapsed jiffies: a total of 100 with 70 idle gives 30; a zero or
        // negative total gives 0.
        return total <= 0 ? 0 : (int) ((total - idle) * 100 / total);
    }

    /**
     * Total and idle jiffies of the "cpu" line.
     */
    private static long[] readCpuTimes() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // The first line is the aggregate "cpu" line, so parts[0] is the label and parts[4]
            // the idle column.
            String[] parts = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            return new long[]{total, Long.parseLong(parts[4])};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
