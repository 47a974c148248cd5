/*
 * Holds the app-update state and rules shared by the two download services and the update dialog.
 * fetchLatestVersionInfo builds a VersionInfo from ConfigManager keys, with a locale fallback for
 * descriptions and OpenUrl as the default mode. VersionInfo is Parcelable so it can travel in
 * Intent extras to the services and the dialog. The singleton carries the VersionProvider the app
 * must set, and a SharedPrefsProxy that records a finished background download; resetUpdateInfo
 * clears such records through the proxy passed to it and deletes the APK file. A static volatile
 * flag stops a second background download from starting until the service reports completion,
 * failure or cancellation.
 */
package com.welvelix.common.appupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.welvelix.common.ConfigManager;
import com.welvelix.common.Logger2;
import com.welvelix.common.SharedPrefsProxy;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.common.util.NetworkUtils;

import java.io.File;
import java.util.Locale;

public class UpdateController {
    public static final Logger2 LOG = Logger2.createLogger(Logger2.decode("321F0B052B023508011B16300B1A021D"));
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UpdateController instance;
    /**
     * Set by downloadApkInBackground and cleared by handleDownloadComplete, onDownloadFailed and
     * onDownloadCancelled for DownloadBackground mode; being static, it lasts only as long as the
     * process.
     */
    private static volatile boolean downloading = false;
    public SharedPrefsProxy configProxy = new SharedPrefsProxy("UpdateController");
    /**
     * Must be set before isVersionSkippable is called or the foreground service is created; both
     * throw IllegalStateException while it is null.
     */
    public VersionProvider appVersionProvider = null;

    public interface VersionProvider {
        int getVersionCode();

        int getThemeColor();

        String getTitle();

        boolean isAdEnabled();
    }

    public enum UpdateMode {
        OpenUrl("OpenUrl"),
        DownloadForeground("DownloadForeground"),
        DownloadBackground("DownloadBackground");

        /**
         * Matched case-insensitively against the configured mode string in fetchLatestVersionInfo.
         */
        String label;

        UpdateMode(String label) {
            this.label = label;
        }
    }

    public static class VersionInfo implements Parcelable {
        public String apkFilePath;
        public String[] descriptions;
        public String downloadUrl;
        public String md5;
        public long minSkippableVersionCode = 0;
        public long versionCode;
        public String versionName;
        public UpdateMode updateMode;

        public VersionInfo() {
        }

        public VersionInfo(Parcel parcel) {
            // Fields are read in exactly the order writeToParcel writes them; changing one side
            // without the other shifts every later field.
            this.versionCode = parcel.readLong();
            this.versionName = parcel.readString();
            this.descriptions = parcel.createStringArray();
            String string = parcel.readString();
            // A null updateMode is written as a null name, so it stays null here; valueOf throws
            // on a name that is not an UpdateMode constant.
            if (string != null) {
                this.updateMode = UpdateMode.valueOf(string);
            }
            this.minSkippableVersionCode = parcel.readLong();
            this.downloadUrl = parcel.readString();
            this.md5 = parcel.readString();
            this.apkFilePath = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(this.versionCode);
            parcel.writeString(this.versionName);
            parcel.writeStringArray(this.descriptions);
            // Writes name() rather than label so that valueOf in the parcel constructor can
            // restore the constant.
            parcel.writeString(this.updateMode == null ? null : this.updateMode.name());
            parcel.writeLong(this.minSkippableVersionCode);
            parcel.writeString(this.downloadUrl);
            parcel.writeString(this.md5);
            parcel.writeString(this.apkFilePath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
            @Override
            public final VersionInfo createFromParcel(Parcel parcel) {
                return new VersionInfo(parcel);
            }

            @Override
            public final VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };

        @Override
        public String toString() {
            // Prints only the count of descriptions and leaves apkFilePath out.
            return "versionCode: " + this.versionCode + "\nversionName: " + this.versionName + "\ndescriptions: " + (this.descriptions == null ? 0 : this.descriptions.length) + "\nupdateMode: " + this.updateMode + "\nminSkippableVersionCode: " + this.minSkippableVersionCode + "\ndownloadUrl: " + this.downloadUrl + "\nMD5: " + this.md5;
        }
    }

    public static UpdateController getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController();
                }
            }
        }
        return instance;
    }

    private UpdateController() {
    }

    public static VersionInfo fetchLatestVersionInfo() {
        // Returns null until ConfigManager is ready, so callers must handle a missing result.
        if (!ConfigManager.getInstance().isReady()) {
            return null;
        }
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.versionCode = ConfigManager.getInstance().getLong("LatestVersionCode");
        versionInfo.versionName = ConfigManager.getInstance().getString("LatestVersionName", null);
        Locale locale = LocaleUtils.getLocale();
        if (locale != null) {
            // Lookup runs from most to least specific: for German in Austria it tries
            // LatestVersionDescription_de_AT, then LatestVersionDescription_de, then the plain
            // key.
            versionInfo.descriptions = ConfigManager.getInstance().getStringArray("LatestVersionDescription_" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase());
            if (versionInfo.descriptions == null) {
                versionInfo.descriptions = ConfigManager.getInstance().getStringArray("LatestVersionDescription_" + locale.getLanguage().toLowerCase());
            }
        }
        if (versionInfo.descriptions == null) {
            versionInfo.descriptions = ConfigManager.getInstance().getStringArray("LatestVersionDescription");
        }
        if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
            for (int i = 0; i < versionInfo.descriptions.length; i++) {
                // Each entry is trimmed in place in the array ConfigManager returned.
                versionInfo.descriptions[i] = versionInfo.descriptions[i].trim();
            }
        }
        String updateModeName = ConfigManager.getInstance().getString("LatestVersionUpdateMode", null);
        // A missing or unknown mode falls back to OpenUrl; for example "downloadbackground"
        // matches DownloadBackground, while a null value becomes OpenUrl.
        if (UpdateMode.OpenUrl.label.equalsIgnoreCase(updateModeName)) {
            versionInfo.updateMode = UpdateMode.OpenUrl;
        } else if (UpdateMode.DownloadForeground.label.equalsIgnoreCase(updateModeName)) {
            versionInfo.updateMode = UpdateMode.DownloadForeground;
        } else if (UpdateMode.DownloadBackground.label.equalsIgnoreCase(updateModeName)) {
            versionInfo.updateMode = UpdateMode.DownloadBackground;
        } else {
            versionInfo.updateMode = UpdateMode.OpenUrl;
        }
        // apkFilePath is left unset here; downloadApkInBackground fills it in before handing the
        // info to the service.
        versionInfo.downloadUrl = ConfigManager.getInstance().getString("LatestVersionDownloadUrl", null);
        versionInfo.md5 = ConfigManager.getInstance().getString("LatestVersionApkMd5", null);
        versionInfo.minSkippableVersionCode = ConfigManager.getInstance().getLong("gv_LatestVersionMinSkippableVersionCode");
        LOG.debug(versionInfo.toString());
        return versionInfo;
    }

    public static void resetUpdateInfo(Context context, SharedPrefsProxy sharedPrefsProxy) {
        sharedPrefsProxy.putLong(context, "DownloadedApkVersionCode", 0L);
        sharedPrefsProxy.putString(context, "DownloadedApkVersionName", null);
        sharedPrefsProxy.putString(context, "DownloadedApkVersionDescription", null);
        sharedPrefsProxy.putLong(context, "DownloadedApkMinSkippableVersionCode", 0L);
        // The stored path is read before it is nulled below, so the old APK can still be located
        // and deleted; a failed delete is not reported.
        String string = sharedPrefsProxy.getString(context, "DownloadedApkFilePath", null);
        if (string != null) {
            File file = new File(string);
            if (file.exists()) {
                file.delete();
            }
        }
        sharedPrefsProxy.putString(context, "DownloadedApkFilePath", null);
    }

    public final boolean isVersionSkippable(VersionInfo versionInfo) {
        if (this.appVersionProvider == null) {
            throw new IllegalStateException("Not inited");
        }
        int versionCode = this.appVersionProvider.getVersionCode();
        LOG.debug("versionCode: " + versionCode + ", minSkippableVersionCode: " + versionInfo.minSkippableVersionCode);
        // Example: installed code 40 with minimum 35 is skippable, while 30 is not; with the
        // default minimum of 0, every installed version is skippable.
        return versionCode >= versionInfo.minSkippableVersionCode;
    }

    static String getApkFilePath(Context context, String url) {
        // The file name is derived from the URL, so the same URL resolves to the same path in the
        // download directory.
        return FileUtils.resolveFile(new File(getApkDownloadDirPath(context) + File.separator + FileUtils.toFileName(url))).getAbsolutePath();
    }

    public static String getApkDownloadDirPath(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        // The external cache is null when shared storage is unavailable, and the internal cache
        // directory is used instead.
        if (externalCacheDir == null) {
            externalCacheDir = context.getCacheDir();
        }
        return externalCacheDir.getAbsolutePath();
    }

    public static void downloadApkInBackground(Context context, VersionInfo versionInfo) {
        // Only one background download at a time; until the service reports back, later calls are
        // logged and ignored.
        if (downloading) {
            LOG.info("Already being downloading apk background, skip it.");
            return;
        }
        downloading = true;
        // The target path is fixed here, before the VersionInfo is parcelled to the service that
        // downloads to it.
        versionInfo.apkFilePath = getApkFilePath(context, versionInfo.downloadUrl);
        DownloadBackgroundService4Update.startDownload(context, versionInfo);
    }

    public final void handleDownloadComplete(Context context, VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateMode.DownloadForeground) {
            // Foreground mode installs at once: a VIEW intent with the APK's content URI and read
            // permission opens the package installer; NEW_TASK is needed because the caller is a
            // service, not an activity.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(NetworkUtils.getUriForFile(context, new File(versionInfo.apkFilePath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return;
        }
        if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            // Background mode only records the finished download so it can be offered later.
            this.configProxy.putLong(context, "DownloadedApkVersionCode", versionInfo.versionCode);
            this.configProxy.putString(context, "DownloadedApkVersionName", versionInfo.versionName);
            StringBuilder sb = null;
            // Each description gets a trailing "|", so ["Fixes", "Speed"] is stored as
            // "Fixes|Speed|"; null or empty descriptions store null.
            if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
                sb = new StringBuilder();
                for (String description : versionInfo.descriptions) {
                    sb.append(description);
                    sb.append("|");
                }
            }
            this.configProxy.putString(context, "DownloadedApkVersionDescription", sb != null ? sb.toString() : null);
            this.configProxy.putString(context, "DownloadedApkFilePath", versionInfo.apkFilePath);
            this.configProxy.putLong(context, "DownloadedApkMinSkippableVersionCode", versionInfo.minSkippableVersionCode);
            // Clears the flag so a later background download can start.
            downloading = false;
            return;
        }
        LOG.error("Unexpected update mode: " + versionInfo.updateMode);
    }

    public static void onDownloadCancelled(VersionInfo versionInfo) {
        // Only background mode uses the flag, so other modes change nothing.
        if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            downloading = false;
        }
    }

    public static void onDownloadFailed(VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            downloading = false;
        }
    }
}
