/*
 * Runs the antivirus presenter end to end under Robolectric. Each test clears the two singletons,
 * marks the keyguard secure, installs a plain app and hands a RecordingView to a new presenter,
 * which must hold the view before any scan starts. The scan helper starts a scan and keeps idling
 * the main looper until the view receives a result, so posted callbacks get delivered.
 * putDeviceThreats seeds one item for each of the four threat lists the tests read: a listed
 * package, a signature file, ADB turned on and a running process. The tests then check the lists,
 * the stage callbacks, ignore and whitelist, and resolving everything with uninstalls confirmed
 * one at a time.
 */
package com.alsato.boost.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.alsato.boost.antivirus.core.AntivirusDataHelper;
import com.alsato.boost.antivirus.model.ScanResult;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.ui.adapter.ThreatCategory;
import com.alsato.boost.antivirus.ui.contract.AntivirusMainContract;
import com.alsato.boost.antivirus.ui.presenter.AntivirusMainPresenter;
import com.alsato.boost.common.avengine.core.AvEngineHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The scan as the antivirus screen drives it: the presenter over the engine and its threat list.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusScanTest {
    /**
     * The well-known EICAR antivirus test signature. writeEicarApk stores it as US-ASCII bytes,
     * and the first test expects that file to be reported at level 2 as "EICAR-Test-File".
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private Application app;
    private RecordingView view;
    private AntivirusMainPresenter presenter;

    /**
     * The singletons keep the application of the test that made them; each test starts without.
     */
    static void resetSingletons() throws ReflectiveOperationException {
        // Sets the static field named sInstance to null on both classes by reflection, so the next
        // lookup builds a fresh instance for the current application. If either class lacks that
        // field, getDeclaredField throws and setUp fails before any test body runs.
        for (Class<?> type : new Class<?>[]{AntivirusDataHelper.class, AvEngineHolder.class}) {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // This has to run before the presenter is created, so nothing it builds picks up a
        // singleton left over from an earlier test.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The keyguard is reported as secure before any scan runs. The first test's clean baseline
        // expects both counts to be zero under this setting.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        // Gives the app stage one ordinary package that must not be reported. Every installed
        // package still counts toward the second stage's checked total.
        install("com.example.notes", "Notes");
        view = new RecordingView(app);
        presenter = new AntivirusMainPresenter();
        // The presenter reports every stage and result through this view, so it has to be attached
        // before startScan.
        presenter.takeView(view);
    }

    /**
     * Builds a minimal PackageInfo and registers it through the shadow package manager.
     * nonLocalizedLabel becomes the title shown for an app threat; for example, the spy package
     * installed as "Flashlight" is expected with that title.
     */
    static void install(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /**
     * mkdirs creates Download under Robolectric's external storage when it is missing. The
     * try-with-resources closes the stream, so the bytes are on disk before a scan reads them.
     */
    static File writeEicarApk() throws IOException {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/sample.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(EICAR.getBytes(StandardCharsets.US_ASCII));
        }
        return apk;
    }

    /**
     * Clears the previous result first, so a stale result is never returned. The loop polls up to
     * 200 times at 20 ms, about 4 s, and idles the main looper each time so results posted from
     * background work reach the view. If nothing arrives in time it returns null, and the caller's
     * first dereference fails.
     */
    private ScanResult scan() throws Exception {
        view.result = null;
        presenter.startScan();
        for (int i = 0; i < 200 && view.result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.result;
    }

    /**
     * Flattens each item to "target=level:description", for example "adb_enabled=1:USB debugging
     * is on". A whole list, in order, can then be compared with a single assertEquals.
     */
    private static List<String> targets(List<? extends ThreatItem> items) {
        List<String> targets = new ArrayList<>();
        for (ThreatItem item : items) {
            targets.add(item.target + "=" + item.level + ":" + item.description);
        }
        return targets;
    }

    private void putDeviceThreats() throws IOException {
        install("com.sample.flashlight.spy", "Flashlight");
        writeEicarApk();
        // Turning on ADB in Settings.Global is what produces the setting item in fileThreatsMore.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.sample.wallpaper.pushads", 4242, null);
        // pkgList ties the process, pid 4242, to its package, so the process item's target is the
        // package name.
        process.pkgList = new String[]{"com.sample.wallpaper.pushads"};
        // setProcesses replaces the whole running-process list with this single entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void scanRunsThreeStagesAndFindsExactlyTheListedThreats() throws Exception {
        // The baseline scan runs with only the Notes app installed and nothing else seeded.
        ScanResult clean = scan();
        assertEquals(0, clean.getFirstCount());
        assertEquals(0, clean.getSecondCount());

        putDeviceThreats();
        ScanResult result = scan();

        assertEquals(Arrays.asList(new File(Environment.getExternalStorageDirectory(), "Download/sample.apk").getAbsolutePath() + "=2:EICAR-Test-File"),
                targets(result.fileThreats));
        assertEquals(Arrays.asList("adb_enabled=1:USB debugging is on"), targets(result.fileThreatsMore));
        assertEquals(Arrays.asList("com.sample.flashlight.spy=2:Spyware.Flashlight"), targets(result.appThreats));
        assertEquals("Flashlight", result.appThreats.get(0).title);
        assertEquals(Arrays.asList("com.sample.wallpaper.pushads=1:Adware.PushAds"), targets(result.processThreats));
        // Both counts are 2 while each of the four lists holds exactly one item.
        assertEquals(2, result.getFirstCount());
        assertEquals(2, result.getSecondCount());
        // Stages in order, each with its count of checked items; the path being checked is shown.
        int firstDone = view.calls.indexOf("finishFirstCategory");
        assertTrue(firstDone > 0 && view.calls.indexOf("startSecondCategory") > firstDone);
        assertTrue(view.calls.indexOf("refreshThirdCategory") > view.calls.indexOf("startThirdCategory"));
        // firstCount and thirdCount are the totals passed to the finish and refresh callbacks. The
        // third stage checked the one running process.
        assertEquals(2, view.firstCount);
        assertEquals(1, view.thirdCount);
        // The app stage reports one checked item per package the package manager returns,
        // including the test app itself.
        assertEquals(app.getPackageManager().getInstalledPackages(0).size(), view.secondCount);
        assertTrue(view.paths.contains("com.sample.flashlight.spy"));
        assertEquals(100, view.progress);
        assertEquals(Arrays.asList(2, 2), view.cardColor);
    }

    @Test
    public void ignoredAndWhitelistedThreatsStayOffTheNextScan() throws Exception {
        putDeviceThreats();
        ScanResult result = scan();

        // Ignoring and whitelisting each remove the item from the view at once, in call order.
        presenter.ignoreThreat(result.fileThreats.get(0));
        presenter.addToWhitelist(result.appThreats.get(0));
        assertEquals(Arrays.asList(result.fileThreats.get(0), result.appThreats.get(0)), view.removed);

        // Ignore and whitelist must carry over to the next scan. The unhandled process and the ADB
        // setting are found again.
        ScanResult next = scan();
        assertTrue(next.fileThreats.isEmpty());
        assertTrue(next.appThreats.isEmpty());
        assertEquals(1, next.processThreats.size());
        assertEquals(1, next.fileThreatsMore.size());
    }

    @Test
    public void resolveAllDeletesFilesStopsProcessesAndUninstallsAppsOneByOne() throws Exception {
        putDeviceThreats();
        // A second listed app means the resolve step has two uninstalls to confirm in turn.
        install("com.sample.sms.fakeupdate", "Update");
        ScanResult result = scan();
        File apk = new File(result.fileThreats.get(0).target);
        List<ThreatCategory> categories = new ArrayList<>();
        // Wraps each list in an empty anonymous ThreatCategory holding a new list. The presenter's
        // changes to these lists then leave the result's lists, used later in the asserts,
        // untouched.
        for (List<? extends ThreatItem> items : Arrays.asList(result.fileThreats, result.appThreats, result.processThreats)) {
            ThreatCategory category = new ThreatCategory() {
            };
            category.items = new ArrayList<>(items);
            categories.add(category);
        }

        presenter.resolveAllThreats(categories);

        // Files are deleted and processes stopped straight away, and their items leave the view at
        // once.
        assertTrue(!apk.exists());
        assertTrue(view.removed.containsAll(Arrays.asList(result.fileThreats.get(0), result.processThreats.get(0))));
        // Only the first app has been requested for uninstall at this point.
        ThreatItem first = view.uninstalled.get(0);
        // Removing the package stands in for the user confirming the uninstall.
        // checkUninstallResult then drops the item, and continueBatchUninstall requests the next
        // app.
        shadowOf(app.getPackageManager()).removePackage(first.packageName);
        presenter.checkUninstallResult();
        presenter.continueBatchUninstall();
        assertTrue(view.removed.contains(first));
        assertEquals(2, view.uninstalled.size());
        // The second package is still installed, so its item stays in the view and no third
        // uninstall is requested.
        presenter.checkUninstallResult();
        presenter.continueBatchUninstall();
        assertEquals(2, view.uninstalled.size());
        assertTrue(!view.removed.contains(view.uninstalled.get(1)));
    }

    /**
     * Records what the presenter shows.
     */
    static final class RecordingView implements AntivirusMainContract.View {
        /**
         * Keeps what the presenter pushes. calls records order and grows across scans. The int
         * fields and cardColor keep only the last value passed, and result is reset only by
         * scan().
         */
        final Context context;
        final List<String> calls = new ArrayList<>();
        final List<String> paths = new ArrayList<>();
        final List<ThreatItem> removed = new ArrayList<>();
        final List<ThreatItem> uninstalled = new ArrayList<>();
        List<Integer> cardColor;
        int firstCount;
        int secondCount;
        int thirdCount;
        int progress;
        ScanResult result;

        RecordingView(Context context) {
            this.context = context;
        }

        @Override public Context getContext() { return context; }
        @Override public void startScanning() { calls.add("startScanning"); }
        @Override public void startScanProgress() { calls.add("startScanProgress"); }
        @Override public void applyCardColor(int first, int second) { cardColor = Arrays.asList(first, second); }
        @Override public void updateFirstCategory(int n) { calls.add("updateFirstCategory"); }
        @Override public void finishFirstCategory(int n) { calls.add("finishFirstCategory"); firstCount = n; }
        @Override public void startSecondCategory() { calls.add("startSecondCategory"); }
        @Override public void updateSecondCategory(int n) { calls.add("updateSecondCategory"); }
        @Override public void finishSecondCategory(int n) { calls.add("finishSecondCategory"); secondCount = n; }
        @Override public void startThirdCategory() { calls.add("startThirdCategory"); }
        @Override public void updateThirdCategory(int n) { calls.add("updateThirdCategory"); }
        @Override public void refreshThirdCategory(int n) { calls.add("refreshThirdCategory"); thirdCount = n; }
        @Override public void updateScanProgress(int p) { progress = p; }
        @Override public void setCurrentScanPath(String path) { paths.add(path); }
        @Override public void showScanResult(ScanResult r) { result = r; }
        @Override public void onResultReady(boolean isRecall) { }
        @Override public void uninstallBatchItem(ThreatItem item) { uninstalled.add(item); }
        @Override public void uninstallSingleItem(ThreatItem item) { uninstalled.add(item); }
        @Override public void removeResultItem(ThreatItem item) { removed.add(item); }
    }
}
