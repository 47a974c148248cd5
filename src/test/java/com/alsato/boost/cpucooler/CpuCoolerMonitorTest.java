/*
 * Checks the temperature that the monitor posts as CpuTemperatureUpdateEvent on the default
 * EventBus. The test class subscribes itself and collects each posted temperature in order. With
 * zone files present the hottest readable zone wins, and a zone that is not a number does not stop
 * the reading. With no zones, the sticky battery broadcast, given in tenths of a degree, is used.
 * startMonitor repeats MainApplication's start-up calls and then runs the main looper so events
 * arrive before the assertions.
 */
package com.alsato.boost.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.alsato.boost.common.receiver.BroadcastHelper;
import com.alsato.boost.cpucooler.core.CpuCoolerManager;
import com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerMonitorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds every posted temperature in arrival order; each test checks only the first.
     */
    private final List<Float> temperatures = new ArrayList<>();

    @Subscribe
    public void onCpuTemperatureUpdate(CpuTemperatureUpdateEvent event) {
        temperatures.add(event.temperature);
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(CpuCoolerController.class, "instance", null);
        ReflectionHelpers.setStaticField(CpuCoolerManager.class, "instance", null);
        // Registering before the monitor starts catches the first event. tearDown unregisters so
        // this instance gets nothing from later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates <thermalDir>/<zone>/temp holding the value and a newline. An IOException turns into
     * an AssertionError so callers fail without declaring it; the cooler activity and presenter
     * tests also use this helper.
     */
    static void writeZone(File thermalDir, String zone, String value) {
        File zoneDir = new File(thermalDir, zone);
        zoneDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(zoneDir, "temp"))) {
            writer.write(value + "\n");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the monitor with the same calls as MainApplication.
     */
    private void startMonitor(File thermalDir) {
        Context context = RuntimeEnvironment.getApplication();
        CpuCoolerController cpuCoolerContext = CpuCoolerController.getInstance(context);
        // The monitor under test is the manager the controller holds, not a separately built one.
        CpuCoolerManager cpuCoolerManager = cpuCoolerContext.manager;
        // The folder is set before monitoring starts so the first reading uses it.
        cpuCoolerManager.thermalDir = thermalDir;
        // The started flag keeps monitoring and the sync listener from being added twice; setUp
        // clears the singletons, so each test passes this check.
        if (!cpuCoolerManager.started) {
            cpuCoolerManager.started = true;
            cpuCoolerManager.startTime = SystemClock.elapsedRealtime();
            cpuCoolerManager.startMonitoring();
            BroadcastHelper.getInstance(cpuCoolerManager.context).addListener(new CpuCoolerManager.CpuCoolerSyncListener(cpuCoolerManager));
        }
        // Runs the main looper so posted events reach onCpuTemperatureUpdate before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monitorPostsTheHottestThermalZone() throws IOException {
        File thermalDir = folder.newFolder("thermal");
        writeZone(thermalDir, "thermal_zone0", "38000");
        writeZone(thermalDir, "thermal_zone1", "47500");
        // A zone that does not parse is expected to be skipped, since the result below still comes
        // from the other zones.
        writeZone(thermalDir, "thermal_zone2", "not a number");

        startMonitor(thermalDir);

        // 47500 gives 47.5, which is hotter than zone0's 38.0, so it is the value posted.
        assertEquals(47.5f, temperatures.get(0), 0.01f);
    }

    @Test
    public void monitorFallsBackToTheBatteryTemperature() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Battery temperature is in tenths of a degree: 352 is expected as 35.2.
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 352);
        context.sendStickyBroadcast(battery);

        // An empty folder has no zones, so the reading falls back to the sticky battery broadcast
        // sent above.
        startMonitor(folder.newFolder("empty"));

        assertEquals(35.2f, temperatures.get(0), 0.01f);
    }
}
