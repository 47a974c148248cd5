/*
 * Checks the text of each row on DeviceStatusActivity against values faked in Robolectric: an
 * added accelerometer, memory info from ActivityManager and a sticky battery broadcast carrying
 * the voltage. After the first fill it changes memory and voltage and waits until the screen
 * refreshes. GameBoostTestEnv.waitFor does the polling. A second test clicks four rows and checks
 * which tool activity each one starts.
 */
package com.alsato.boost.devicestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.devicestatus.ui.activity.DeviceStatusActivity;
import com.alsato.boost.gameboost.GameBoostTestEnv;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    @Test
    public void showsTheDeviceRowsAndRefreshesMemoryAndBatteryEveryTwoSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only an accelerometer is added, so one sensor row expects "Supported" and another "Not
        // supported".
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // 3 << 30 bytes (3 GiB) are free out of the fixed 4 GiB total; the voltage is 4012 mV.
        setMemoryAndVoltage(context, 3L << 30, 4012);
        ActivityController<DeviceStatusActivity> controller = Robolectric.buildActivity(DeviceStatusActivity.class).setup();
        DeviceStatusActivity activity = controller.get();
        // The voltage text is empty until the first refresh, so waiting for it means the rows have
        // been filled.
        GameBoostTestEnv.waitFor(() -> text(activity, R.id.y4).length() > 0);

        assertEquals(Build.BRAND + " " + Build.MODEL, text(activity, R.id.uw));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text(activity, R.id.uh));
        assertEquals("Supported", text(activity, R.id.ta));
        assertEquals("Not supported", text(activity, R.id.vb));
        assertTrue(text(activity, R.id.x3).matches("\\d+ x \\d+"));
        assertTrue(text(activity, R.id.uk).startsWith("CPU: "));
        assertEquals("Storage: " + SizeFormatter.formatSize(StorageUtils.getInternalUsedSize()) + " / "
                + SizeFormatter.formatSize(StorageUtils.getInternalTotalSize()), text(activity, R.id.xc));
        // The row shows used over total: 4 GiB − 3 GiB free = 1 GiB used.
        assertEquals(SizeFormatter.formatSize(1L << 30) + " / " + SizeFormatter.formatSize(4L << 30), text(activity, R.id.ws));
        // 4012 mV is shown as volts to one decimal place: "4.0V".
        assertEquals("4.0V", text(activity, R.id.y4));

        // Free memory drops to 1 GiB, so used becomes 3 GiB, and the voltage becomes 3500 mV,
        // shown as "3.5V".
        setMemoryAndVoltage(context, 1L << 30, 3500);
        // Polls until the refresh picks up the new values.
        GameBoostTestEnv.waitFor(() -> text(activity, R.id.y4).equals("3.5V"));
        assertEquals(SizeFormatter.formatSize(3L << 30) + " / " + SizeFormatter.formatSize(4L << 30), text(activity, R.id.ws));
        assertEquals("3.5V", text(activity, R.id.y4));
        controller.pause().stop().destroy();
    }

    @Test
    public void rowsOpenTheMemoryJunkCpuAndBatteryTools() {
        ActivityController<DeviceStatusActivity> controller = Robolectric.buildActivity(DeviceStatusActivity.class).setup();
        DeviceStatusActivity activity = controller.get();
        // Rows and tools are matched by index; getNextStartedActivity takes each intent off the
        // queue, so every click is checked against its own start.
        int[] rows = {R.id.o9, R.id.oc, R.id.ns, R.id.u5};
        Class<?>[] tools = {ScanMemoryActivity.class, ScanJunkActivity.class, CpuCoolerActivity.class, BatterySaverLandingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(tools[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        controller.pause().stop().destroy();
    }

    /**
     * Total memory is always 4 GiB. The battery intent is sent sticky, so a receiver registered
     * later still gets the last one sent.
     */
    private static void setMemoryAndVoltage(Context context, long available, int millivolts) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB; the long literal keeps the shift from overflowing int.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = available;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts));
    }

    private static String text(DeviceStatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
