/*
 * Runs AntivirusMainActivity under Robolectric over sample packages and a file written by
 * AntivirusScanTest, then reads what the screen shows. setUp resets the scan singletons and sets
 * the keyguard to secure before each test. scanToResultList starts the activity and waits for the
 * R.id.p5 list to fill. rows lays that list out at a fixed size so its children exist, and rowText
 * turns each row into a header or item string. The tests cover a recent clean scan, threats
 * grouped and coloured by level together with the ignore action, and single and batch uninstall.
 */
package com.alsato.boost.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.config.AntivirusConfig;
import com.alsato.boost.antivirus.ui.activity.AntivirusMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The antivirus screen over the scan: held out of the test build until BaseAdActivity compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusMainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset first so that one test's scan state does not carry into the next.
        AntivirusScanTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
    }

    private AntivirusMainActivity scanToResultList() throws Exception {
        AntivirusMainActivity activity = Robolectric.buildActivity(AntivirusMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.p5);
        // Polls up to 200 times at 20 ms, about 4 s, while the adapter is empty. The loop stops as
        // soon as any row arrives and raises no error if none does.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two more seconds of main-looper time run the work posted after the first rows, before
        // the test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static List<View> rows(AntivirusMainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.p5);
        // A RecyclerView makes child views only when laid out. An exact 1080x4000 size gives
        // enough room for the few rows these tests produce, so getChildCount covers the whole
        // list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String rowText(View row) {
        TextView title = row.findViewById(R.id.antivirus_category_title);
        // Category rows have R.id.antivirus_category_title and come back with a "# " prefix; item
        // rows give their item title, for example "sample.apk".
        return title != null ? "# " + title.getText() : ((TextView) row.findViewById(R.id.antivirus_item_title)).getText().toString();
    }

    @Test
    public void recentCleanScanShowsTheSafeResultPageAtOnce() {
        // A last scan one minute ago makes the screen show its result views at once instead of
        // scanning; after 3 s the fragment in R.id.lg has source 10 in its arguments.
        AntivirusConfig.setLastScanTime(app, System.currentTimeMillis() - 60_000);
        AntivirusMainActivity activity = Robolectric.buildActivity(AntivirusMainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.l1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fo).getVisibility());
        assertEquals(activity.getString(R.string.y3), ((TextView) activity.findViewById(R.id.ww)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.lg);
        assertEquals(10, result.getArguments().getInt("source"));
    }

    @Test
    public void scanShowsThreatsGroupedByFileAppAndProcessColouredByLevel() throws Exception {
        AntivirusScanTest.install("com.sample.flashlight.spy", "Flashlight");
        AntivirusScanTest.writeEicarApk();
        // ADB_ENABLED set to 1 is what yields the "USB debugging is on" row next to the file
        // threat.
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 1);
        AntivirusMainActivity activity = scanToResultList();

        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) {
            texts.add(rowText(row));
        }
        // Expected order: the R.string.wq header with the APK file and the USB debugging item,
        // then the R.string.ws header with the Flashlight app. Indices 1 and 2 below rely on this
        // order.
        assertEquals(Arrays.asList("# " + activity.getString(R.string.wq), "sample.apk", "USB debugging is on",
                "# " + activity.getString(R.string.ws), "Flashlight"), texts);
        View apkRow = rows(activity).get(1);
        assertEquals(ContextCompat.getColor(app, R.color.z), ((ColorDrawable) apkRow.findViewById(R.id.antivirus_item_level).getBackground()).getColor());
        View adbRow = rows(activity).get(2);
        assertEquals(ContextCompat.getColor(app, R.color.a3), ((ColorDrawable) adbRow.findViewById(R.id.antivirus_item_level).getBackground()).getColor());
        assertEquals(activity.getString(R.string.y1), ((TextView) activity.findViewById(R.id.xm)).getText().toString());
        // A scan that finds threats leaves the stored last scan time at 0.
        assertEquals(0, AntivirusConfig.getLastScanTime(app));

        // Ignore takes the row off the list.
        adbRow.findViewById(R.id.antivirus_item_ignore).performClick();
        // After the ignore click, a new layout no longer has the USB row at index 2.
        assertFalse(rowText(rows(activity).get(2)).equals("USB debugging is on"));
    }

    @Test
    public void uninstallSendsDeleteForOneAppOrABatch() throws Exception {
        AntivirusScanTest.install("com.sample.flashlight.spy", "Flashlight");
        AntivirusScanTest.install("com.sample.sms.fakeupdate", "Update");
        AntivirusMainActivity activity = scanToResultList();
        ShadowActivity shadowActivity = shadowOf(activity);

        // Row 1 is the first app under the header. Its action starts ACTION_DELETE with request
        // code 0 for that one package.
        rows(activity).get(1).findViewById(R.id.antivirus_item_action).performClick();
        ShadowActivity.IntentForResult single = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, single.intent.getAction());
        assertEquals(0, single.requestCode);

        // The batch button starts one delete at a time with request code 1. The next delete comes
        // only after onActivityResult(1, ...), so the test removes the first package from the
        // package manager before reporting back.
        activity.findViewById(R.id.br).performClick();
        List<String> deleted = new ArrayList<>();
        ShadowActivity.IntentForResult batch = shadowActivity.getNextStartedActivityForResult();
        assertEquals(1, batch.requestCode);
        deleted.add(batch.intent.getData().getSchemeSpecificPart());
        shadowOf(app.getPackageManager()).removePackage(deleted.get(0));
        activity.onActivityResult(1, 0, null);
        batch = shadowActivity.getNextStartedActivityForResult();
        assertEquals(1, batch.requestCode);
        deleted.add(batch.intent.getData().getSchemeSpecificPart());
        assertTrue(deleted.containsAll(Arrays.asList("com.sample.flashlight.spy", "com.sample.sms.fakeupdate")));
        // After the first package is removed, the list holds its header and exactly one app row.
        assertEquals(1, rows(activity).size() - 1);
    }
}
