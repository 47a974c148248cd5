/*
 * Stand-in for the outside antivirus engine SDK, which is not served here. It does the matching
 * itself, against the threat list that ships as assets/av/threats.txt: one entry a line,
 * "pkg:<package name>", "apk:<SHA-256 of an APK file>", "cert:<SHA-256 of a signing certificate>"
 * or "sys:<unsafe system setting>", each followed by "|<level>|<label>".
 */
package com.alsato.boost.common.avengine.core.model;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.alsato.boost.common.avengine.core.data.AvScanListener;
import com.alsato.boost.common.avengine.core.data.AvScanResult;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvelix.common.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scans the installed apps, APK files, running processes and system settings. The scan methods
 * run on the caller's thread and report each checked item to the listener.
 */
public class AvEngineWrapper {
    private static final Logger2 LOG = Logger2.createLogger(AvEngineWrapper.class);
    /**
     * Path relative to the APK's assets folder, opened through AssetManager.
     */
    private static final String THREAT_LIST_ASSET = "av/threats.txt";
    /**
     * Deepest folder level collectApkFiles searches. The storage root is depth 0, so folders up to
     * six levels below it are listed, and anything deeper is skipped.
     */
    private static final int MAX_FOLDER_DEPTH = 6;

    private final Context context;
    /**
     * Threat entries keyed by the lower-cased "kind:value" key, each value holding {level, label}.
     * The map is null until loadThreatList first runs, then it is built once and reused.
     */
    private Map<String, String[]> threatList;
    /**
     * Volatile so a cancel from another thread reaches a running scan loop. Each listener-taking
     * scan resets it to false at its start, so a cancel made before a scan begins has no effect on
     * that scan.
     */
    private volatile boolean cancelled;

    public AvEngineWrapper(Context context) {
        this.context = context;
    }

    /**
     * Loads the threat list in the background and returns at once.
     */
    public void start() {
        // Calling start is optional, since match calls loadThreatList itself. A scan that begins
        // before this thread finishes blocks on the synchronized method until the map is ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadThreatList();
            }
        }, "AvEngineLoader").start();
    }

    /**
     * Stops the scan that is running.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Synchronized lazy load: the first caller parses the asset and every later caller gets the
     * same map. If opening or reading fails, the entries parsed so far are kept, possibly none,
     * and loading is never retried, so later lookups find only those entries.
     */
    private synchronized Map<String, String[]> loadThreatList() {
        if (threatList != null) {
            return threatList;
        }
        Map<String, String[]> entries = new HashMap<>();
        try (InputStream in = context.getAssets().open(THREAT_LIST_ASSET)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // key|level|label
                String[] parts = line.split("\\|", 3);
                // The limit of 3 keeps any further "|" inside the label. Lines with fewer parts
                // are dropped, and a repeated key keeps the last line's value. Example:
                // "pkg:Com.X|2|Trojan" is stored as key "pkg:com.x" with {"2", "Trojan"}.
                if (parts.length == 3) {
                    entries.put(parts[0].toLowerCase(), new String[]{parts[1], parts[2]});
                }
            }
        } catch (IOException e) {
            LOG.error("Fail to load threat list: " + e.getMessage());
        }
        LOG.info("Threat list loaded, entries: " + entries.size());
        threatList = entries;
        return threatList;
    }

    private AvScanResult match(String key, int kind, String target, String packageName) {
        // Both sides are lower-cased, so package names and hex digests match whatever their case.
        // The level text is parsed as an int here, so a non-numeric level in the list throws
        // NumberFormatException out of the scan.
        String[] entry = loadThreatList().get(key.toLowerCase());
        if (entry == null) {
            return null;
        }
        return new AvScanResult(kind, target, packageName, Integer.parseInt(entry[0]), entry[1]);
    }

    /**
     * Matches a package by its name, its signing certificates and its APK file.
     */
    private AvScanResult matchPackage(PackageInfo info, int kind, String target) {
        // Checks run cheapest first: the package name, then each signing certificate's hash, and
        // only then a hash of the whole APK file. The first hit wins and the remaining checks are
        // skipped.
        AvScanResult result = match("pkg:" + info.packageName, kind, target, info.packageName);
        if (result == null && info.signatures != null) {
            for (Signature signature : info.signatures) {
                result = match("cert:" + sha256(signature.toByteArray()), kind, target, info.packageName);
                if (result != null) {
                    break;
                }
            }
        }
        // Hashing the APK is tried only when its path is known. The File overload of sha256
        // returns null for a missing or unreadable file, and then no apk: lookup is made.
        if (result == null && info.applicationInfo != null && info.applicationInfo.sourceDir != null) {
            String apkHash = sha256(new File(info.applicationInfo.sourceDir));
            if (apkHash != null) {
                result = match("apk:" + apkHash, kind, target, info.packageName);
            }
        }
        return result;
    }

    /**
     * Scans one package, as realtime protection does for a newly installed app.
     */
    public AvScanResult scanPackage(String packageName) {
        return scanPackage(packageName, AvScanResult.KIND_APP);
    }

    private AvScanResult scanPackage(String packageName, int kind) {
        try {
            // GET_SIGNATURES fills info.signatures so that matchPackage can hash the certificates.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return matchPackage(info, kind, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed can still be matched, by name only.
            return match("pkg:" + packageName, kind, packageName, packageName);
        }
    }

    public List<AvScanResult> scanInstalledApps(AvScanListener listener) {
        cancelled = false;
        // GET_SIGNATURES gives matchPackage the certificates of every installed package.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        List<AvScanResult> threats = new ArrayList<>();
        int total = packages.size();
        for (int i = 0; i < total && !cancelled; i++) {
            PackageInfo info = packages.get(i);
            AvScanResult result = matchPackage(info, AvScanResult.KIND_APP, info.packageName);
            if (result != null) {
                threats.add(result);
            }
            // The listener hears about every package checked, clean or not, as index i of total.
            // After a cancel the loop stops and returns the threats found so far, so the last
            // index reported can be below total - 1.
            listener.onItemScanned(i, total, info.packageName, result);
        }
        return threats;
    }

    /**
     * The APK files on external storage.
     */
    public List<File> findApkFiles() {
        List<File> files = new ArrayList<>();
        // The walk starts at the external storage root and does not check the cancelled flag.
        collectApkFiles(Environment.getExternalStorageDirectory(), 0, files);
        return files;
    }

    private void collectApkFiles(File folder, int depth, List<File> files) {
        // listFiles returns null for a path that is not a folder or cannot be read, and the walk
        // ends there, as it does past the depth limit.
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null || depth > MAX_FOLDER_DEPTH) {
            return;
        }
        for (File child : children) {
            // Entries whose name starts with "." are skipped, files and folders alike, so hidden
            // folders are never searched.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collectApkFiles(child, depth + 1, files);
            } else if (child.getName().toLowerCase().endsWith(".apk")) {
                files.add(child);
            }
        }
    }

    /**
     * Matches each file by its SHA-256, then by the package and certificates inside it.
     */
    public List<AvScanResult> scanFiles(List<File> files, AvScanListener listener) {
        cancelled = false;
        List<AvScanResult> threats = new ArrayList<>();
        int total = files.size();
        for (int i = 0; i < total && !cancelled; i++) {
            String path = files.get(i).getAbsolutePath();
            AvScanResult result = null;
            // The file's own hash is tried first as an apk: key with no package name. Only if that
            // fails is the archive parsed and matched like a package.
            String fileHash = sha256(files.get(i));
            if (fileHash != null) {
                result = match("apk:" + fileHash, AvScanResult.KIND_FILE, path, null);
            }
            if (result == null) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
                // getPackageArchiveInfo returns null for a file it cannot parse as a package, and
                // such a file gets only the hash check.
                if (info != null) {
                    result = matchPackage(info, AvScanResult.KIND_FILE, path);
                }
            }
            if (result != null) {
                threats.add(result);
            }
            listener.onItemScanned(i, total, path, result);
        }
        return threats;
    }

    private Set<String> getRunningPackages() {
        // The LinkedHashSet drops a package shared by several processes and keeps the order in
        // which packages were first seen.
        Set<String> packages = new LinkedHashSet<>();
        // Below Android N the list comes from the AndroidProcesses library. From N on it comes
        // from ActivityManager, whose result may be null, and each process's pkgList may be null
        // too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
                packages.add(process.getPackageName());
            }
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pkgList != null) {
                        for (String packageName : process.pkgList) {
                            packages.add(packageName);
                        }
                    }
                }
            }
        }
        return packages;
    }

    public List<AvScanResult> scanRunningProcesses(AvScanListener listener) {
        cancelled = false;
        // Copied into a list so each package gets an index to report to the listener.
        List<String> packages = new ArrayList<>(getRunningPackages());
        List<AvScanResult> threats = new ArrayList<>();
        int total = packages.size();
        for (int i = 0; i < total && !cancelled; i++) {
            // Each running package is looked up and matched as an installed package but reported
            // as KIND_PROCESS. A package that is not installed falls back to a name match.
            AvScanResult result = scanPackage(packages.get(i), AvScanResult.KIND_PROCESS);
            if (result != null) {
                threats.add(result);
            }
            listener.onItemScanned(i, total, packages.get(i), result);
        }
        return threats;
    }

    /**
     * Checks the system settings that the threat list names.
     */
    public List<AvScanResult> scanSystemSettings() {
        // Takes no listener and ignores the cancelled flag. A setting is reported only when it is
        // unsafe on this device and the threat list has a sys: entry for it, so an unsafe setting
        // with no entry is not reported.
        List<AvScanResult> threats = new ArrayList<>();
        // The only settings checked. Any other sys: entry in the list is never matched.
        String[] settings = {"adb_enabled", "development_settings_enabled", "install_non_market_apps", "device_not_secure"};
        for (String setting : settings) {
            if (isUnsafe(setting)) {
                AvScanResult result = match("sys:" + setting, AvScanResult.KIND_SYSTEM, setting, null);
                if (result != null) {
                    threats.add(result);
                }
            }
        }
        return threats;
    }

    @SuppressWarnings("deprecation")
    private boolean isUnsafe(String setting) {
        ContentResolver resolver = context.getContentResolver();
        switch (setting) {
            case "adb_enabled":
                // A missing value defaults to 0, so it counts as safe.
                return Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) == 1;
            case "development_settings_enabled":
                return Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
            case "install_non_market_apps":
                // From Android O unknown sources are allowed per app, not by this setting.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        && Settings.Secure.getInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
            case "device_not_secure":
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // Unsafe when the device has no secure lock screen. A null KeyguardManager counts
                // as safe.
                return keyguardManager != null && !keyguardManager.isDeviceSecure();
            default:
                // Any name not handled above is never unsafe.
                return false;
        }
    }

    /**
     * Lower-case hex SHA-256 of the certificate bytes, or null when the algorithm is unavailable.
     */
    private static String sha256(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String sha256(File file) {
        // A missing path or a folder yields null without logging, while read failures below are
        // logged.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Reads in 8 KB chunks, so a large APK is hashed without holding it all in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            LOG.error("Fail to hash " + file + ": " + e.getMessage());
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Formatting a Byte with %02x treats it as unsigned, so -1 becomes "ff" and 10 becomes
            // "0a". A 32-byte digest therefore gives 64 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
