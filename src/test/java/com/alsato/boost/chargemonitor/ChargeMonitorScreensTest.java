/*
 * Drives the charge monitor settings screen with the monitor turned on. The first test toggles the
 * charge report and the overcharge alert, picks None on the ringtone chooser and feeds that result
 * back, sets a quiet time with the number pickers, and turns the monitor off. The other tests
 * check that turning the alert on while the stored ringtone is None leaves the monitor with a
 * different sound, and that the prompt extra shows a dialog whose positive button enables the
 * alert. Items are found in their ThinkList by item id, and the ChargeMonitor singleton is cleared
 * before each test.
 */
package com.alsato.boost.chargemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.BoostTestApps;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorSettingActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChooseRingtoneActivity;
import com.welvelix.common.ui.thinklist.ThinkListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorScreensTest {
    private Context context;

    @Before
    public void setUp() {
        // Clears the singleton before the prefs are written, so no monitor built during an earlier
        // test is reused here.
        ReflectionHelpers.setStaticField(ChargeMonitor.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        ChargeMonitorPrefs.setChargeMonitorEnabled(context, true);
    }

    /**
     * Public and static so other tests can reuse it. It searches only the direct children of the
     * list view and fails with the id when nothing matches.
     */
    public static ThinkListItem findItem(View root, int listId, int itemId) {
        ViewGroup list = root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ThinkListItem && ((ThinkListItem) child).getItemId() == itemId) {
                return (ThinkListItem) child;
            }
        }
        throw new AssertionError("No item " + itemId);
    }

    @Test
    public void settingsSwitchTheMonitorReportAndAlertSetTheQuietTimeAndPickNoneOnTheRingtoneScreen() throws Exception {
        ChargeMonitorSettingActivity settings = Robolectric.buildActivity(ChargeMonitorSettingActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();

        // Items 2 and 4 must start on, because one click each has to turn them off.
        findItem(root, R.id.sj, 2).performClick();
        assertFalse(ChargeMonitorPrefs.isChargeReportEnabled(context));
        findItem(root, R.id.sj, 4).performClick();
        assertFalse(ChargeMonitorPrefs.isOverchargeAlertEnabled(context));

        findItem(root, R.id.sj, 3).performClick();
        // Item 3 opens the chooser for a result. The same intent builds the chooser here and is
        // used later to return its result.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ChooseRingtoneActivity.class.getName(), pick.getComponent().getClassName());

        ChooseRingtoneActivity chooser = Robolectric.buildActivity(ChooseRingtoneActivity.class, pick).setup().get();
        final RecyclerView list = chooser.findViewById(R.id.p2);
        // Waits until R.id.n2 is gone before laying the list out by hand; the test treats that as
        // the ringtone list having loaded.
        BoostTestApps.waitUntil(() -> chooser.findViewById(R.id.n2).getVisibility() == View.GONE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View noneRow = list.getChildAt(0);
        assertEquals("None", ((TextView) noneRow.findViewById(R.id.v7)).getText().toString());
        noneRow.performClick();
        chooser.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(Uri.parse("content://none"), result.getData());

        // Delivers the chooser's result to the settings activity. The pick must then be stored in
        // the prefs, and item 3's comment must read None.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("content://none"), ChargeMonitorPrefs.getRingtoneUri(context));
        TextView comment = findItem(root, R.id.sj, 3).findViewById(R.id.th_tv_list_item_comment);
        assertEquals("None", comment.getText().toString());

        // Item 5 shows the quiet-time dialog. executePendingTransactions runs the pending
        // transaction at once so the dialog can be found by its tag.
        findItem(root, R.id.sj, 5).performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        Dialog quietTime = ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("DoNotDisturbSettingDialogFragment")).getDialog();
        ((NumberPicker) quietTime.findViewById(R.id.ma)).setValue(22);
        ((NumberPicker) quietTime.findViewById(R.id.mc)).setValue(7);
        ((NumberPicker) quietTime.findViewById(R.id.md)).setValue(30);
        ((AlertDialog) quietTime).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 100 ms idle lets work posted by the positive click finish before the prefs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Times are stored in milliseconds after midnight: 22 h gives 79,200,000, and 7 h 30 min
        // gives (7*60+30)*60*1000 = 27,000,000.
        assertEquals(22 * 3600 * 1000L, ChargeMonitorPrefs.getQuietStartTime(context));
        assertEquals((7 * 60 + 30) * 60 * 1000L, ChargeMonitorPrefs.getQuietEndTime(context));
        comment = findItem(root, R.id.sj, 5).findViewById(R.id.th_tv_list_item_comment);
        // The label shows the hour without padding and the minutes with two digits, as in 22:00 -
        // 7:30.
        assertEquals("22:00 - 7:30", comment.getText().toString());

        // Item 1 of the separate list R.id.sf is the monitor switch. setUp turned the monitor on,
        // so one click must turn it off.
        findItem(root, R.id.sf, 1).performClick();
        assertFalse(ChargeMonitorPrefs.isChargeMonitorEnabled(context));
    }

    @Test
    public void turningTheAlertOnWithTheRingtoneNoneFallsBackToTheDefaultSound() {
        // The alert starts off with None stored as the ringtone, so turning the alert on must
        // leave the monitor with another sound.
        ChargeMonitorPrefs.setOverchargeAlertEnabled(context, false);
        ChargeMonitorPrefs.setRingtoneUri(context, Uri.parse("content://none"));
        ChargeMonitorSettingActivity settings = Robolectric.buildActivity(ChargeMonitorSettingActivity.class).setup().get();

        findItem(settings.getWindow().getDecorView(), R.id.sj, 4).performClick();
        assertTrue(ChargeMonitorPrefs.isOverchargeAlertEnabled(context));
        // Reads the URI from the ChargeMonitor instance rather than from the prefs, so the check
        // covers the sound the monitor would use.
        assertNotEquals(Uri.parse("content://none"), ChargeMonitor.getInstance(context).getRingtoneUri());
    }

    @Test
    public void promptFromTheMonitorScreenTurnsTheOverchargeAlertOn() {
        ChargeMonitorPrefs.setOverchargeAlertEnabled(context, false);
        // The prompt_enable_overcharge_alert extra makes the screen show the prompt dialog when it
        // opens.
        Intent intent = new Intent(context, ChargeMonitorSettingActivity.class).putExtra("prompt_enable_overcharge_alert", true);
        ChargeMonitorSettingActivity settings = Robolectric.buildActivity(ChargeMonitorSettingActivity.class, intent).setup().get();
        settings.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.DialogFragment prompt = (androidx.fragment.app.DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("PromptEnableOverchargeAlertDialogFragment");
        ((androidx.appcompat.app.AlertDialog) prompt.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the click's handling runs before the pref is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChargeMonitorPrefs.isOverchargeAlertEnabled(context));
    }
}
