/*
 * Tests realtime protection from start to finish. The settings switch turns it off and on. A
 * PACKAGE_ADDED handed to PackageChangeReceiver makes a listed package open
 * RealtimeVirusDetectedActivity. That screen's uninstall and ignore buttons then act on the
 * package. setUp resets the singletons and leaves only the test's own AntivirusSyncReceiver in
 * ReceiverRegistry, and tearDown takes it out again. installAndWait is the shared step: install,
 * deliver the intent, then poll the main looper for a started activity.
 */
package com.alsato.boost.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.core.AntivirusSyncReceiver;
import com.alsato.boost.antivirus.ui.activity.AntivirusIgnoreListActivity;
import com.alsato.boost.antivirus.ui.activity.AntivirusSettingsActivity;
import com.alsato.boost.antivirus.ui.activity.RealtimeVirusDetectedActivity;
import com.alsato.boost.common.avengine.core.AvEngineSettings;
import com.alsato.boost.common.receiver.PackageChangeReceiver;
import com.alsato.boost.common.receiver.ReceiverRegistry;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntivirusRealtimeTest {
    /**
     * Realtime protection reports this package as Trojan.SMS.FakeUpdate, as the first test
     * asserts; com.example.notes gets no report.
     */
    private static final String LISTED = "com.sample.sms.fakeupdate";

    private Application app;
    /**
     * One instance per test object, so setUp adds and tearDown removes the same receiver.
     */
    private final AntivirusSyncReceiver syncReceiver = new AntivirusSyncReceiver();

    @Before
    public void setUp() throws ReflectiveOperationException {
        AntivirusScanTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Each earlier test's app start added one too, and the registry outlives them: keep one.
        ReceiverRegistry.getInstance().receivers.removeIf(receiver -> receiver instanceof AntivirusSyncReceiver);
        ReceiverRegistry.getInstance().receivers.add(syncReceiver);
    }

    @After
    public void tearDown() {
        ReceiverRegistry.getInstance().receivers.remove(syncReceiver);
    }

    /**
     * Installs the package and hands PACKAGE_ADDED on as the app's package receiver does; returns
     * the screen that realtime protection opened, or null.
     */
    private Intent installAndWait(String packageName, String label) throws InterruptedException {
        AntivirusScanTest.install(packageName, label);
        // The receiver is called directly with a package: URI instead of through a system
        // broadcast.
        new PackageChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        Intent started = null;
        // Up to 50 rounds of 20 ms, about 1 s; each round idles the main looper and takes the next
        // started activity. Null means nothing was opened in that time.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /**
     * Each call builds a new settings screen and clicks child 0 of the R.id.sh ThinkList, so the
     * stored setting flips each time. In the first test, the first click turns protection off,
     * which shows it starts enabled.
     */
    private void clickRealtimeSwitch() {
        AntivirusSettingsActivity settings = Robolectric.buildActivity(AntivirusSettingsActivity.class).setup().get();
        ((ThinkList) settings.findViewById(R.id.sh)).getChildAt(0).performClick();
    }

    @Test
    public void settingsSwitchRealtimeProtectionThatOpensTheDetectedScreenForANewListedApp() throws Exception {
        clickRealtimeSwitch();
        assertFalse(AvEngineSettings.isRealtimeProtectionEnabled(app));
        // With protection off, even the listed package opens nothing.
        assertNull(installAndWait(LISTED, "System Update"));

        clickRealtimeSwitch();
        assertTrue(AvEngineSettings.isRealtimeProtectionEnabled(app));
        // With protection on, an unlisted app opens nothing, while the listed one opens
        // RealtimeVirusDetectedActivity.
        assertNull(installAndWait("com.example.notes", "Notes"));
        Intent detected = installAndWait(LISTED, "System Update");
        assertEquals(RealtimeVirusDetectedActivity.class.getName(), detected.getComponent().getClassName());

        // The detected screen is built from the intent the realtime check started, and it shows
        // the app label and threat name asserted below.
        RealtimeVirusDetectedActivity activity = Robolectric.buildActivity(RealtimeVirusDetectedActivity.class, detected).setup().get();
        assertEquals("System Update", ((TextView) activity.findViewById(R.id.antivirus_realtime_app)).getText().toString());
        assertEquals("Trojan.SMS.FakeUpdate", ((TextView) activity.findViewById(R.id.antivirus_realtime_threat)).getText().toString());
        // Uninstall starts ACTION_DELETE for the listed package and finishes the screen.
        activity.findViewById(R.id.antivirus_realtime_uninstall).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(LISTED, delete.getData().getSchemeSpecificPart());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ignoredNewAppStaysOnTheIgnoreListUntilRemoved() throws Exception {
        Intent detected = installAndWait(LISTED, "System Update");
        Robolectric.buildActivity(RealtimeVirusDetectedActivity.class, detected).setup().get()
                .findViewById(R.id.antivirus_realtime_ignore).performClick();
        // Once ignored, installing the same package again opens nothing.
        assertNull(installAndWait(LISTED, "System Update"));

        AntivirusSettingsActivity settings = Robolectric.buildActivity(AntivirusSettingsActivity.class).setup().get();
        ((ThinkList) settings.findViewById(R.id.sh)).getChildAt(2).performClick();
        Intent ignoreListIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AntivirusIgnoreListActivity.class.getName(), ignoreListIntent.getComponent().getClassName());
        AntivirusIgnoreListActivity ignoreList = Robolectric.buildActivity(AntivirusIgnoreListActivity.class, ignoreListIntent).setup().get();
        RecyclerView list = ignoreList.findViewById(R.id.antivirus_ignore_list);
        // The list is laid out at 1080x1920 so that the adapter's single row exists as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("System Update", ((TextView) row.findViewById(R.id.antivirus_item_title)).getText().toString());

        // Removing the entry empties the list, and the next install of the package opens the
        // detected screen again.
        row.findViewById(R.id.antivirus_ignore_item_remove).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(RealtimeVirusDetectedActivity.class.getName(), installAndWait(LISTED, "System Update").getComponent().getClassName());
    }
}
