/*
 * Runs the app-update flow against a local UpdateServer. Config values go into ConfigManager, and
 * UpdateController reads them into a VersionInfo that BaseUpdateDialogFragment shows. Its buttons
 * start a view intent for the URL, a download service or the install prompt. State outlives each
 * test in singletons and in the values read back through UpdateController's configProxy, so setUp
 * clears FileProvider's cache and drains services started earlier. Downloads run either through a
 * Robolectric-built service or by calling onHandleWork directly, and results are checked as
 * started intents, files on disk and stored keys.
 */
package com.welvelix.common.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ConfigManager;
import com.welvelix.common.ConfigSource;
import com.welvelix.common.ConfigValueParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import localserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * The application whose started activities and services Robolectric's shadow records for the
     * helpers below.
     */
    private Application app;
    /**
     * Shared server whose getUrl, getMd5 and getBytes describe the files it serves.
     */
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has its own folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        server = UpdateServer.shared();
        // The app's start began its own services (the toolbar); the test looks at those it starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
    }

    /** Config values as the remote config holds them; the apk's URL points at the local server. */
    private void setConfig(final String updateMode, String apk, String md5) {
        // Values are strings, as a remote source holds them; the anonymous source parses longs on
        // demand and reads absent keys as 0.
        final Map<String, String> values = new HashMap<>();
        values.put("LatestVersionCode", "178");
        values.put("LatestVersionName", "1.7.8");
        // The pipe separates description lines, which fetchLatestVersionInfo is expected to split
        // into two entries.
        values.put("LatestVersionDescription", "Faster boost | Fewer ads");
        values.put("LatestVersionUpdateMode", updateMode);
        values.put("LatestVersionDownloadUrl", server.getUrl(apk));
        values.put("LatestVersionApkMd5", md5);
        // A minimum skippable version of 0 leaves the version skippable, as the first test checks
        // before raising it to 178.
        values.put("gv_LatestVersionMinSkippableVersionCode", "0");
        ConfigSource source = new ConfigSource() {
            public long getLong(String key) { return values.containsKey(key) ? Long.parseLong(values.get(key)) : 0; }
            public String getString(String key) { return values.get(key); }
            public boolean hasValue(String key) { return values.containsKey(key); }
            public boolean isReady() { return true; }
            public void reset() { }
            public String getSourceName() { return "test"; }
        };
        // Replaces whatever source an earlier test set on the ConfigManager singleton.
        ConfigManager.getInstance().setSource(source, new ConfigValueParser(10, source.getSourceName()));
    }

    private static void idle() {
        // Runs main-looper work queued by show and by button clicks, so the dialog exists and
        // click results are visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog showDialog(FragmentActivity activity, UpdateController.VersionInfo versionInfo) {
        BaseUpdateDialogFragment.newInstance(versionInfo).show(activity.getSupportFragmentManager(), "UpdateDialogFragment");
        idle();
        // getDialog is null until the fragment's transaction has run, hence the idle before it.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment")).getDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // The click goes through the dialog's own button handling; idle then runs what it posted.
        dialog.getButton(which).performClick();
        idle();
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about five seconds, for the install activity; returns
        // null if none was started.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertInstallPrompt(Intent intent, String apkFilePath) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // A content URI from the app's FileProvider, not a file URI, is what the installer
        // receives; only the file name is compared because the provider maps the folder part of
        // the path.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.alsato.boost.fileprovider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith(new File(apkFilePath).getName()));
    }

    @Test
    public void latestVersionComesFromConfigAndOnlyOlderInstallsMaySkipIt() throws Exception {
        setConfig("DownloadForeground", "boost-1.7.8.apk", server.getMd5("boost-1.7.8.apk"));
        UpdateController.VersionInfo versionInfo = UpdateController.fetchLatestVersionInfo();

        assertEquals(178, versionInfo.versionCode);
        assertEquals("1.7.8", versionInfo.versionName);
        assertArrayEquals(new String[]{"Faster boost", "Fewer ads"}, versionInfo.descriptions);
        assertEquals(UpdateController.UpdateMode.DownloadForeground, versionInfo.updateMode);
        assertEquals(server.getUrl("boost-1.7.8.apk"), versionInfo.downloadUrl);
        // Skippable with minSkippableVersionCode 0; once that is raised to 178, the version's own
        // code, skipping is refused.
        assertTrue(UpdateController.getInstance().isVersionSkippable(versionInfo));
        versionInfo.minSkippableVersionCode = 178;
        assertFalse(UpdateController.getInstance().isVersionSkippable(versionInfo));

        // A version that may not be skipped can be neither skipped nor put off.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlertDialog dialog = showDialog(host, versionInfo);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Not cancelable either, so back or a touch outside cannot dismiss it.
        assertFalse(((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment")).isCancelable());
    }

    @Test
    public void updateDialogActivityShowsTheDialogAndOpenUrlOpensIt() throws Exception {
        setConfig("OpenUrl", "boost-1.7.8.apk", null);
        // VersionInfo travels as a parcelable extra under version_info, the same key the download
        // services read.
        Intent intent = new Intent(app, UpdateDialogActivity.class)
                .putExtra("version_info", UpdateController.fetchLatestVersionInfo());
        UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("UpdateDialogFragmentInDialogActivity");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        // In OpenUrl mode the positive button must start a view intent on the download URL and
        // finish the activity.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.getUrl("boost-1.7.8.apk"), opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipStoresTheSkippedVersion() throws Exception {
        setConfig("OpenUrl", "boost-1.7.8.apk", null);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The neutral button is the skip button.
        click(showDialog(host, UpdateController.fetchLatestVersionInfo()), DialogInterface.BUTTON_NEUTRAL);

        // The skip is stored as the version code under SkippedLatestVersionCode, and no activity
        // is started.
        assertEquals(178, UpdateController.getInstance().configProxy.getLong(app, "SkippedLatestVersionCode", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void foregroundDownloadShowsProgressThenPromptsTheInstall() throws Exception {
        setConfig("DownloadForeground", "boost-1.7.8.apk", server.getMd5("boost-1.7.8.apk"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        click(showDialog(host, UpdateController.fetchLatestVersionInfo()), DialogInterface.BUTTON_POSITIVE);
        // Robolectric only records a started service, so the test then builds and starts it by
        // hand.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadForegroundService4Update.class.getName(), serviceIntent.getComponent().getClassName());

        // startCommand gets no flags and start ID 1; awaitStartedActivity then polls for the
        // install prompt.
        Robolectric.buildService(DownloadForegroundService4Update.class, serviceIntent).create().startCommand(0, 1);
        Intent install = awaitStartedActivity();

        // The apk path comes from the VersionInfo carried in the service intent.
        UpdateController.VersionInfo versionInfo = serviceIntent.getParcelableExtra("version_info");
        assertInstallPrompt(install, versionInfo.apkFilePath);
        // The downloaded file must match the served file byte for byte.
        assertArrayEquals(server.getBytes("boost-1.7.8.apk"), Files.readAllBytes(new File(versionInfo.apkFilePath).toPath()));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2016030701);
        // The download notification is expected to show a progress of 100 when done.
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void backgroundDownloadIsOfferedForInstallOnTheNextStart() throws Exception {
        setConfig("DownloadBackground", "boost-1.7.8.apk", server.getMd5("boost-1.7.8.apk"));
        UpdateController.VersionInfo versionInfo = UpdateController.fetchLatestVersionInfo();
        UpdateController.downloadApkInBackground(app, versionInfo);
        DownloadBackgroundService4Update service = Robolectric.buildService(DownloadBackgroundService4Update.class).create().get();
        // onHandleWork is called directly on the test thread, so the download has ended when it
        // returns.
        service.onHandleWork(new Intent().putExtra("version_info", versionInfo));

        UpdateController controller = UpdateController.getInstance();
        // A finished background download stores its path, version code, name and description under
        // the DownloadedApk keys.
        String apkFilePath = controller.configProxy.getString(app, "DownloadedApkFilePath", null);
        assertEquals(versionInfo.apkFilePath, apkFilePath);
        assertEquals(178, controller.configProxy.getLong(app, "DownloadedApkVersionCode", 0));
        assertTrue(new File(apkFilePath).exists());

        // The next start offers the downloaded apk, as MainActivity reads it back.
        UpdateController.VersionInfo downloaded = new UpdateController.VersionInfo();
        downloaded.updateMode = UpdateController.UpdateMode.DownloadBackground;
        downloaded.versionName = controller.configProxy.getString(app, "DownloadedApkVersionName", null);
        // The stored description keeps the pipe form and is split again here.
        downloaded.descriptions = controller.configProxy.getString(app, "DownloadedApkVersionDescription", null).split("\\|");
        downloaded.apkFilePath = apkFilePath;
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlertDialog dialog = showDialog(host, downloaded);
        // With an apk path in DownloadBackground mode, the positive button reads Install and leads
        // straight to the install prompt.
        assertEquals("Install", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertInstallPrompt(shadowOf(app).getNextStartedActivity(), apkFilePath);
    }

    @Test
    public void secondDownloadOnTheSameServiceIsWaitedFor() throws Exception {
        setConfig("DownloadBackground", "boost-1.7.8.apk", null);
        UpdateController.VersionInfo versionInfo = UpdateController.fetchLatestVersionInfo();
        // Set by hand because this test never calls downloadApkInBackground.
        versionInfo.apkFilePath = UpdateController.getApkFilePath(app, versionInfo.downloadUrl);
        Intent work = new Intent().putExtra("version_info", versionInfo);
        DownloadBackgroundService4Update service = Robolectric.buildService(DownloadBackgroundService4Update.class).create().get();
        // The first download has ended when the second work item comes to the same service.
        service.onHandleWork(work);
        // Clears the stored result of the first download, so the check below shows the second
        // download stored it again.
        UpdateController.resetUpdateInfo(app, UpdateController.getInstance().configProxy);
        service.onHandleWork(work);
        assertEquals(versionInfo.apkFilePath, UpdateController.getInstance().configProxy.getString(app, "DownloadedApkFilePath", null));
    }

    @Test
    public void failedDownloadDeletesItsPartialFileAndStoresNothing() throws Exception {
        setConfig("DownloadBackground", "boost-1.7.8.apk", "00000000000000000000000000000000");
        UpdateController.VersionInfo versionInfo = UpdateController.fetchLatestVersionInfo();
        UpdateController.downloadApkInBackground(app, versionInfo);
        DownloadBackgroundService4Update service = Robolectric.buildService(DownloadBackgroundService4Update.class).create().get();
        service.onHandleWork(new Intent().putExtra("version_info", versionInfo));

        // Both the file and the stored path are checked, since either left behind would be read
        // back as a downloaded apk on the next start.
        assertFalse(new File(versionInfo.apkFilePath).exists());
        assertNull(UpdateController.getInstance().configProxy.getString(app, "DownloadedApkFilePath", null));
    }
}
