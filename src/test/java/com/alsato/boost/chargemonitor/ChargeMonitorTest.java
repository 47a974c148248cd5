/*
 * Drives the charge monitor with sticky battery broadcasts and with direct calls to
 * PowerConnectionReceiver, then checks the report activity it starts, the charge record saved on
 * unplug, the full-charge ringtone, quiet time, the fake level from the developer page and the
 * charge boost screen. setUp clears the ChargeMonitor and PhoneBoostController singletons by
 * reflection and zeroes the ringtone counter, so every test builds a fresh monitor from freshly
 * written preferences. The monitor is enabled and quiet time has zero length unless a test widens
 * it. setBattery and power both idle the main looper afterwards, so work they queue has run before
 * the asserts read results.
 */
package com.alsato.boost.chargemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.BoostTestApps;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.battery.ChargeRecord;
import com.alsato.boost.chargemonitor.model.ChargeStatus;
import com.alsato.boost.chargemonitor.receiver.PowerConnectionReceiver;
import com.alsato.boost.chargemonitor.ui.activity.ChargeBoostActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorDeveloperActivity;
import com.alsato.boost.common.taskresult.TaskResultFragment;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.PhoneBoostTest;
import com.welvelix.common.util.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Registers both nested shadows plus PhoneBoostTest's process-memory shadow for every test in the
 * class, so ringtone lookups and plays never reach the real media stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChargeMonitorTest.ShadowPlayedRingtone.class, ChargeMonitorTest.ShadowMediaRingtoneManager.class,
        PhoneBoostTest.ShadowProcessMemory.class})
public class ChargeMonitorTest {
    /**
     * Counts the ringtones played; Robolectric has no sound.
     */
    @Implements(Ringtone.class)
    public static class ShadowPlayedRingtone {
        /**
         * Static because a new Ringtone, with a new shadow, is made per lookup, so only a
         * class-wide count sees every play; setUp resets it to 0 because it survives across tests.
         */
        static int played;

        @Implementation
        protected void play() {
            played++;
        }
    }

    /**
     * Hands out a ringtone for any uri; Robolectric has no media provider.
     */
    @Implements(RingtoneManager.class)
    public static class ShadowMediaRingtoneManager {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            return Shadow.newInstanceOf(Ringtone.class);
        }
    }

    private Application context;

    @Before
    public void setUp() {
        // Nulling the singletons makes getInstance build new objects, so a charge record or report
        // state from an earlier test cannot carry over.
        ReflectionHelpers.setStaticField(ChargeMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(PhoneBoostController.class, "instance", null);
        ShadowPlayedRingtone.played = 0;
        context = RuntimeEnvironment.getApplication();
        ChargeMonitorPrefs.setChargeMonitorEnabled(context, true);
        // No quiet time.
        ChargeMonitorPrefs.setQuietStartTime(context, 0);
        ChargeMonitorPrefs.setQuietEndTime(context, 0);
    }

    // Sent sticky so a later registerReceiver call with a null receiver can read it back; scale
    // 100 makes level equal the percent, and the temperature is in tenths of a degree, so 300
    // means 30.0°C.
    private void setBattery(int level, int status, int temperatureTenths) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Calls onReceive directly instead of broadcasting, then idles the looper so anything the
    // receiver posts runs before the caller continues.
    private void power(String action) {
        new PowerConnectionReceiver().onReceive(context, new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plugInOpensTheReportOncePerIntervalAndUnplugSavesTheRecord() {
        setBattery(40, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        // The battery is already at 40% charging, which the saved record later shows as its start
        // percent.
        power(Intent.ACTION_POWER_CONNECTED);

        Intent report = shadowOf(context).getNextStartedActivity();
        assertEquals("com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity", report.getComponent().getClassName());
        // The report is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // on Android.
        assertTrue((report.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Charging at one percent a minute: the speed sampler gives the remaining time.
        ChargeMonitor chargeMonitor = ChargeMonitor.getInstance(context);
        // The same interval setting also decides whether the re-plug at the end of this test opens
        // a second report.
        ChargeMonitorPrefs.setChargeMonitorInterval(context, 60 * 1000L);
        setBattery(41, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("+1%", chargeMonitor.getChargeIncreaseText().toString());
        // From 41% there are 100 - 41 = 59 points left; at one point per 60-second sample that
        // gives 59.
        assertEquals(59, chargeMonitor.getRemainingChargeTime());
        // 300 tenths is 30.0°C, which the monitor rates as healthy.
        assertEquals(ChargeStatus.STATUS_HEALTHY, chargeMonitor.getChargeStatus());

        setBattery(55, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        power(Intent.ACTION_POWER_DISCONNECTED);
        ChargeRecord record = ChargeMonitorPrefs.getLastChargeRecord(context);
        assertEquals(40, record.startPercent);
        assertEquals(55, record.endPercent);
        assertTrue(record.endTime >= record.startTime);
        // Unplugging saves the record to preferences and clears the monitor's own copy.
        assertNull(chargeMonitor.chargeRecord);

        // Plugged in again within the report interval: no second report.
        power(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    // Reads a TextView's text as a String; throws ClassCastException if the id is not a TextView.
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportShowsTheChargeAndItsBoostButtonOpensTheChargeBoost() throws Exception {
        // Installs the shared test apps and turns auto boost on before the report opens; the test
        // later waits for view ym to become visible before clicking au.
        BoostTestApps.install(context);
        AutoBoostController.setAutoBoostEnabled(context, true);
        ChargeMonitorPrefs.setChargeMonitorInterval(context, 60 * 1000L);
        setBattery(40, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        power(Intent.ACTION_POWER_CONNECTED);
        Intent report = shadowOf(context).getNextStartedActivity();
        setBattery(41, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        final ChargeMonitorActivity activity = Robolectric.buildActivity(ChargeMonitorActivity.class, report).setup().get();
        // Compared with the monitor's own range text, so the assert does not depend on the current
        // clock.
        assertEquals(ChargeMonitor.getInstance(context).getChargeTimeRange().toString(), text(activity, R.id.u0));
        assertEquals("+1%", text(activity, R.id.xu));
        // The remaining time of 59 from the first test's setup is shown as "59:00".
        assertEquals("59:00", text(activity, R.id.wc));
        assertEquals("Healthy", text(activity, R.id.u3));

        BoostTestApps.waitUntil(() -> activity.findViewById(R.id.ym).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.au).performClick();
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), boost.getComponent().getClassName());
        // The boost button routes through MainActivity with a jump action, and MainActivity in
        // turn starts ChargeBoostActivity.
        assertEquals("action_jump_feature_page_charge_boost", boost.getAction());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, boost).setup().get();
        assertEquals(ChargeBoostActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargeBoostKillsTheAppsAndShowsTheResult() throws Exception {
        BoostTestApps.install(context);
        // The scan result is stored in DataCache before the activity is built, so it is already
        // there when the screen starts.
        DataCache.getInstance().put("charge_boost://apps_to_clean", PhoneBoostController.getInstance(context).scanRunningApps());
        final ChargeBoostActivity activity = Robolectric.buildActivity(ChargeBoostActivity.class).setup().get();
        // ShadowActivityManager records the package passed to killBackgroundProcesses; the wait
        // ends once com.example.chat has been killed.
        BoostTestApps.waitUntil(() -> "com.example.chat".equals(shadowOf((android.app.ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage()));
        // Advances the main looper 12 seconds so the screen's delayed steps run and the result is
        // shown before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        assertEquals("2 apps boosted", text(activity, R.id.xq));
        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.lg);
        assertTrue(result instanceof TaskResultFragment);
        assertEquals(9, result.getArguments().getInt("source"));
    }

    @Test
    public void noReportInQuietTimeOrWithTheReportOff() {
        setBattery(40, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        ChargeMonitorPrefs.setQuietStartTime(context, 0);
        // A quiet window from 0 to 24 hours covers the whole day, so every plug-in falls inside
        // it.
        ChargeMonitorPrefs.setQuietEndTime(context, 24 * 3600 * 1000L);
        power(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowOf(context).getNextStartedActivity());

        ChargeMonitorPrefs.setQuietEndTime(context, 0);
        // With quiet time back to zero length, only the report switch can block this second
        // plug-in.
        ChargeMonitor.getInstance(context).setChargeReportEnabled(false);
        power(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void fullChargeSoundsTheAlertOnceASessionAndNotInQuietTime() {
        setBattery(90, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        power(Intent.ACTION_POWER_CONNECTED);
        // The ringtone is chosen after plug-in, so the alert reads it when the battery turns full,
        // not when charging starts.
        ChargeMonitorPrefs.setRingtoneUri(context, Uri.parse("content://media/internal/audio/media/7"));

        setBattery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        // The second FULL broadcast in the same session must not play again, so the count stays 1.
        setBattery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        assertEquals(1, ShadowPlayedRingtone.played);
        assertTrue(ChargeMonitorPrefs.getLastOverchargeAlertTime(context) > 0);
        assertEquals(ChargeStatus.STATUS_FULL, ChargeMonitor.getInstance(context).getChargeStatus());

        // Next session, full in quiet time: silent.
        power(Intent.ACTION_POWER_CONNECTED);
        // Quiet time again spans the whole day, so the full battery in this new session stays
        // silent.
        ChargeMonitorPrefs.setQuietEndTime(context, 24 * 3600 * 1000L);
        setBattery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        assertEquals(1, ShadowPlayedRingtone.played);

        // "None" plays nothing.
        ChargeMonitorPrefs.setQuietEndTime(context, 0);
        ChargeMonitorPrefs.setRingtoneUri(context, Uri.parse("content://none"));
        setBattery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        assertEquals(1, ShadowPlayedRingtone.played);
    }

    @Test
    public void fakeLevelSetOnTheDeveloperPageDrivesTheMonitor() {
        // 470 tenths is 47.0°C, which the monitor rates as overheated.
        setBattery(30, BatteryManager.BATTERY_STATUS_CHARGING, 470);
        ChargeMonitor chargeMonitor = ChargeMonitor.getInstance(context);
        assertEquals(ChargeStatus.STATUS_OVERHEATED, chargeMonitor.getChargeStatus());
        ChargeMonitorDeveloperActivity page = Robolectric.buildActivity(ChargeMonitorDeveloperActivity.class).setup().get();
        // Clicking this developer page item opens the percent picker dialog looked up by its tag
        // below.
        ChargeMonitorScreensTest.findItem(page.getWindow().getDecorView(), R.id.sh, 4).performClick();
        // Runs the pending fragment transaction so the dialog fragment is attached before
        // findFragmentByTag.
        page.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ChoosePercentDialogFragment");
        ((NumberPicker) picker.getDialog().findViewById(R.id.me)).setValue(80);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(80, chargeMonitor.getBatteryPercent());
        // -1 clears the fake level, so the real 30% from the sticky broadcast is read again.
        ChargeMonitorPrefs.setFakeBatteryPercent(context, -1);
        assertEquals(30, chargeMonitor.getBatteryPercent());
    }

    @Test
    public void withoutABatteryBroadcastTheHelperGivesNothing() {
        // No sticky battery broadcast has been sent yet, so the helper has no info and reports -1
        // as its percent.
        assertNull(com.alsato.boost.chargemonitor.battery.BatteryStatusHelper.getBatteryInfo(context));
        assertEquals(-1, com.alsato.boost.chargemonitor.battery.BatteryStatusHelper.getBatteryPercent(context));
        setBattery(50, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        assertNotNull(com.alsato.boost.chargemonitor.battery.BatteryStatusHelper.getBatteryInfo(context));
    }
}
