/*
 * Exercises the junk clean jobs that run apart from the main screens. These are a scan through
 * ScanJunkPresenter, the uninstall and install broadcasts that offer to delete leftovers and APKs,
 * the dialogs that do the deleting, and the developer page. Every test starts from JunkTestEnv's
 * files and media store and a reset JunkCleanController. setUp joins the receivers the way the app
 * does, so a broadcast sent to the application goes through PackageChangeReceiver and the registry
 * to JunkSyncReceiver. That receiver starts the dialog activity, which the test then builds and
 * clicks.
 */
package com.alsato.boost.junkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.R;
import com.alsato.boost.common.receiver.PackageChangeReceiver;
import com.alsato.boost.common.receiver.ReceiverRegistry;
import com.alsato.boost.junkclean.core.JunkCleanController;
import com.alsato.boost.junkclean.core.JunkScanner;
import com.alsato.boost.junkclean.core.JunkSyncReceiver;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.model.ResidualFilesInfo;
import com.alsato.boost.junkclean.ui.activity.CleanCommonDialogActivity;
import com.alsato.boost.junkclean.ui.activity.DeleteApkDialogActivity;
import com.alsato.boost.junkclean.ui.activity.DeleteResidualFilesDialogActivity;
import com.alsato.boost.junkclean.ui.activity.JunkCleanDeveloperActivity;
import com.alsato.boost.junkclean.ui.contract.ScanJunkContract;
import com.alsato.boost.junkclean.ui.presenter.ScanJunkPresenter;
import com.alsato.boost.main.config.ReminderSettings;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JunkSyncReceiver junkSyncReceiver = new JunkSyncReceiver();
    private JunkTestEnv env;

    @Before
    public void setUp() throws Exception {
        // Dropping the cached controller keeps one test's scan or clean state out of the next
        // test.
        ReflectionHelpers.setStaticField(JunkCleanController.class, "instance", null);
        env = new JunkTestEnv();
        // As MainApplication joins them: the registry holds JunkSyncReceiver, and the package
        // receiver is registered at run time.
        ReceiverRegistry.getInstance().receivers.add(junkSyncReceiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registering on the application is what lets sendBroadcast in the tests reach the
        // receiver. The registry entry is removed in tearDown because the registry is a singleton
        // that outlives each test.
        app.registerReceiver(new PackageChangeReceiver(), filter);
    }

    @After
    public void tearDown() {
        ReceiverRegistry.getInstance().receivers.remove(junkSyncReceiver);
    }

    private Intent waitForStartedActivity() throws Exception {
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in this array instead of being asked for a second time.
        final Intent[] started = new Intent[1];
        TestMediaStore.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void scanFindsEachCategoryWithItsSize() throws Exception {
        final ScanJunkContract.ScanJunkView[] view = new ScanJunkContract.ScanJunkView[1];
        // One-element arrays let the anonymous view and the lambda hand their results back to the
        // test body.
        final List<List<JunkFile>>[] result = new List[1];
        view[0] = new ScanJunkContract.ScanJunkView() {
            public void showScanProgress(int category, long foundSize) {}
            public void showScanResult(List<List<JunkFile>> junkFiles) { result[0] = junkFiles; }
            public Context getContext() { return app; }
        };
        ScanJunkPresenter presenter = new ScanJunkPresenter();
        presenter.takeView(view[0]);
        // The scan reports through the view's callbacks from background work, so the test waits
        // until showScanResult has delivered the lists.
        presenter.startScan();
        TestMediaStore.waitFor(() -> result[0] != null);

        // The categories follow JunkTestEnv. The app cache holds one 1000-byte file. The gone
        // app's folder is a single residual entry of 3000 + 500 = 3500 bytes. The installed app's
        // own files are not counted as residual, so that category has just one entry.
        assertEquals(env.appCache.getAbsolutePath(), result[0].get(JunkScanner.CATEGORY_APP_CACHE).get(0).path);
        assertEquals(1000, result[0].get(JunkScanner.CATEGORY_APP_CACHE).get(0).size);
        assertEquals(env.apk.getAbsolutePath(), result[0].get(JunkScanner.CATEGORY_OBSOLETE_APK).get(0).path);
        assertEquals(1, result[0].get(JunkScanner.CATEGORY_RESIDUAL_FILES).size());
        assertEquals(env.leftover.getAbsolutePath(), result[0].get(JunkScanner.CATEGORY_RESIDUAL_FILES).get(0).path);
        assertEquals(3500, result[0].get(JunkScanner.CATEGORY_RESIDUAL_FILES).get(0).size);
        assertEquals(2, result[0].get(JunkScanner.CATEGORY_TEMP_FILES).size());
    }

    @Test
    public void uninstallOffersTheLeftoverFolderAndCleanDeletesIt() throws Exception {
        // Removing a package that left a folder under Android/data is what leads to the offer
        // screen.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        Intent offer = waitForStartedActivity();
        assertEquals(DeleteResidualFilesDialogActivity.class.getName(), offer.getComponent().getClassName());

        DeleteResidualFilesDialogActivity dialogActivity = Robolectric.buildActivity(DeleteResidualFilesDialogActivity.class, offer).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the leftover message, and R.id.bn confirms the delete.
        assertEquals(app.getString(R.string.zg), ((TextView) dialog.findViewById(R.id.uq)).getText().toString());
        dialog.findViewById(R.id.bn).performClick();
        assertTrue(dialogActivity.isFinishing());

        // Confirming starts a clean intent that carries the gone package inside a
        // ResidualFilesInfo.
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals("action_clean_residual_files", clean.getAction());
        ResidualFilesInfo info = clean.getParcelableExtra("residual_files_info");
        assertEquals("com.example.gone", info.packageName);
        // CleanCommonDialogActivity deletes in the background and then shows a dialog of its own.
        // The test waits until the latest dialog is no longer the offer.
        Robolectric.buildActivity(CleanCommonDialogActivity.class, clean).setup();
        TestMediaStore.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);

        // Only the gone app's folder is deleted; the installed app's data stays.
        assertFalse(env.leftover.exists());
        assertTrue(env.appFiles.exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noLeftoverOfferWhenItsReminderIsOff() throws Exception {
        // With the uninstall reminder off, the same broadcast must start nothing and delete
        // nothing.
        ReminderSettings.setUninstallAppsReminderEnabled(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        // There is no event to wait for when nothing should happen, so the loop gives background
        // work about half a second of sleeps and idles before checking.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(env.leftover.exists());
    }

    @Test
    public void installOffersTheApkLeftOnStorageAndDeleteRemovesIt() throws Exception {
        // The app's own resource package is a real APK of com.alsato.boost, which is installed.
        File apk = new File(env.root, "Download/boost.apk");
        // The copy is entered in the media store the same way JunkTestEnv enters its own APK.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        env.media(apk);

        // Installing com.alsato.boost turns the APK of that package found in storage into an
        // offer, and the APK's path and size travel as extras.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alsato.boost")));
        Intent offer = waitForStartedActivity();
        assertEquals(DeleteApkDialogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(apk.getAbsolutePath(), offer.getStringExtra("apk_path"));
        assertEquals(apk.length(), offer.getLongExtra("apk_size", 0));

        Robolectric.buildActivity(DeleteApkDialogActivity.class, offer).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bn).performClick();

        // Delete removes only the copy belonging to the installed package; JunkTestEnv's
        // old_game.apk stays on storage.
        assertFalse(apk.exists());
        assertTrue(env.apk.exists());
        assertEquals("action_clean_apk", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void developerPageOpensByItsIntent() {
        JunkCleanDeveloperActivity activity = Robolectric.buildActivity(JunkCleanDeveloperActivity.class).setup().get();
        // The developer page builds its list with at least one item when it is opened.
        assertNotNull(((ThinkList) activity.findViewById(R.id.sh)).getChildAt(0));
    }
}
