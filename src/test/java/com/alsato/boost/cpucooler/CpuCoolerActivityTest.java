/*
 * Runs CpuCoolerActivity against zone files in a temporary folder. setUp clears the
 * CpuCoolerController and CpuCoolerManager singletons by reflection and points the new manager at
 * that folder, so no test reads another's files. A 50 degree reading that drops to 45 must show
 * the start temperature, then the degrees cooled, save the cool-down time and temperature, and add
 * the result fragment. A 30 degree reading shows the no-cooling text, and temperature unit 2
 * formats 50 as 122.
 */
package com.alsato.boost.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.cpucooler.core.CpuCoolerManager;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private File thermalDir;

    @Before
    public void setUp() throws Exception {
        // Nulling the static instances makes getInstance build fresh objects, so an earlier test's
        // thermalDir and state are gone.
        ReflectionHelpers.setStaticField(CpuCoolerController.class, "instance", null);
        ReflectionHelpers.setStaticField(CpuCoolerManager.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        thermalDir = folder.newFolder("thermal");
        // The folder is set before any activity starts, so the first reading comes from this
        // test's files.
        CpuCoolerManager.getInstance(context).thermalDir = thermalDir;
        // Unit 1 is stored so the expectations, built with CommonUtils.formatTemperature under the
        // same setting, match the screen; the last test switches to 2.
        AppPrefs.setTemperatureUnit(context, 1);
    }

    private static String text(CpuCoolerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void coolingShowsTheTemperatureThenTheDegreesCooledAndTheTaskResult() throws Exception {
        // Zone files hold thousandths of a degree, so "50000" is read as 50.
        CpuCoolerMonitorTest.writeZone(thermalDir, "thermal_zone0", "50000");
        CpuCoolerActivity activity = Robolectric.buildActivity(CpuCoolerActivity.class).setup().get();

        assertEquals(CommonUtils.formatTemperature(context, 50), text(activity, R.id.xk));
        assertEquals(context.getString(R.string.fi), text(activity, R.id.xq));
        assertTrue(CpuCoolerSettings.getLastEnterTime(context) > 0);

        // Dropping the zone to 45000 (45) is what lets cooling finish with 50 − 45 = 5 degrees
        // cooled.
        CpuCoolerMonitorTest.writeZone(thermalDir, "thermal_zone0", "45000");
        // The new reading is picked up off the main thread, so the test waits in real time, up to
        // 100 × 100 ms, until a cool-down time has been saved.
        for (int i = 0; i < 100 && CpuCoolerSettings.getLastCoolDownTime(context) == 0; i++) {
            Thread.sleep(100);
        }
        // An extra real-time pause comes before the looper is advanced, and the UI steps are
        // checked after that.
        Thread.sleep(100);
        // Moves main-looper time 6 s forward so that delayed UI steps and the result fragment have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // The cooled text is built from a delta of 5, which is 50 minus 45.
        assertEquals(context.getString(R.string.xy, CommonUtils.formatTemperatureDelta(context, 5)), text(activity, R.id.xq));
        assertEquals(45, CpuCoolerSettings.getLastCoolDownTemp(context), 0.01f);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.lg));
    }

    @Test
    public void coolTemperatureShowsNoCoolingNeeded() {
        // A 30000 (30 degree) reading is expected to lead to the no-cooling text rather than a
        // cool-down.
        CpuCoolerMonitorTest.writeZone(thermalDir, "thermal_zone0", "30000");
        CpuCoolerActivity activity = Robolectric.buildActivity(CpuCoolerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(context.getString(R.string.xz), text(activity, R.id.xq));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.lg));
    }

    @Test
    public void fahrenheitUnitShowsFahrenheit() {
        AppPrefs.setTemperatureUnit(context, 2);
        CpuCoolerMonitorTest.writeZone(thermalDir, "thermal_zone0", "50000");
        ActivityController<CpuCoolerActivity> controller = Robolectric.buildActivity(CpuCoolerActivity.class).setup();

        // Under unit 2, 50 is shown as 50 × 9 / 5 + 32 = 122 through string resource vs.
        assertEquals(context.getString(R.string.vs, 122f), text(controller.get(), R.id.xk));
        // Takes the activity through pause, stop and destroy before the test ends.
        controller.pause().stop().destroy();
    }
}
