/*
 * Drives CpuCoolerPresenter with a view that writes each call into steps as a short string, so a
 * whole run is checked by comparing steps.toString(). takeView must come before startCooling so
 * that the steps reach this view. The zone files live in a temporary folder set on a fresh
 * CpuCoolerManager in setUp.
 */
package com.alsato.boost.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.cpucooler.core.CpuCoolerManager;
import com.alsato.boost.cpucooler.ui.contract.CpuCoolerContract;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cooler screen's steps, seen through its presenter with a recording view.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerPresenterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private File thermalDir;
    /**
     * Keeps the order of view calls; the expected strings rely on float's toString, so 50 reads
     * "50.0".
     */
    private final List<String> steps = new ArrayList<>();

    /**
     * This anonymous view is made when the test object is created, before setUp runs, so
     * getContext returns the context field as it is at call time.
     */
    private final CpuCoolerContract.CpuCoolerViewContract view = new CpuCoolerContract.CpuCoolerViewContract() {
        @Override
        public void showTemperature(float celsiusValue) {
            steps.add("temperature " + celsiusValue);
        }

        @Override
        public void showScanning() {
            steps.add("scanning");
        }

        @Override
        public void animateCoolDown(float cooledTemperature) {
            steps.add("cooled " + cooledTemperature);
        }

        @Override
        public void showNoTemperature() {
            steps.add("no cooling needed");
        }

        @Override
        public Context getContext() {
            return context;
        }
    };

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(CpuCoolerController.class, "instance", null);
        ReflectionHelpers.setStaticField(CpuCoolerManager.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        thermalDir = folder.newFolder("thermal");
        // The folder is set on the fresh manager before any presenter exists, so startCooling
        // reads this test's zones.
        CpuCoolerManager.getInstance(context).thermalDir = thermalDir;
    }

    @Test
    public void coolingShowsTheTemperatureScansAndReportsTheDegreesCooled() throws Exception {
        CpuCoolerMonitorTest.writeZone(thermalDir, "thermal_zone0", "50000");
        CpuCoolerPresenter presenter = new CpuCoolerPresenter();
        presenter.takeView(view);
        presenter.startCooling();
        // The zone is lowered after cooling starts so that the later reading gives a drop of 50 −
        // 45 = 5.
        CpuCoolerMonitorTest.writeZone(thermalDir, "thermal_zone0", "45000");
        // Waits in real time, up to 100 × 100 ms, and runs the main looper each round so posted
        // steps are delivered; it stops once three steps are recorded.
        for (int i = 0; i < 100 && steps.size() < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The expected order is the start temperature, then scanning, then the 5.0 degrees cooled.
        assertEquals("[temperature 50.0, scanning, cooled 5.0]", steps.toString());
        // The final reading of 45 is saved along with a cool-down time above zero.
        assertEquals(45, CpuCoolerSettings.getLastCoolDownTemp(context), 0.01f);
        assertTrue(CpuCoolerSettings.getLastCoolDownTime(context) > 0);
    }

    @Test
    public void coolCpuNeedsNoCooling() {
        CpuCoolerMonitorTest.writeZone(thermalDir, "thermal_zone0", "30000");
        CpuCoolerPresenter presenter = new CpuCoolerPresenter();
        presenter.takeView(view);
        presenter.startCooling();

        // The step is checked straight after startCooling, with no waiting or looper idling, and
        // it must be the only step recorded.
        assertEquals("[no cooling needed]", steps.toString());
    }

    @Test
    public void fahrenheitChosenInSettingsShowsFahrenheit() {
        AppPrefs.setTemperatureUnit(context, 2);

        // Unit 2 formats 50 as 50 × 9 / 5 + 32 = 122 through string resource vs.
        assertEquals(context.getString(R.string.vs, 122f), CommonUtils.formatTemperature(context, 50));
    }
}
