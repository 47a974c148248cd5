/*
 * Starts `MainActivity` and checks whether it adds the fragment tagged "UpdateDialogFragment",
 * given the latest version values served by a `MapConfigSource` installed into the `ConfigManager`
 * singleton. Before each start, the helper sets the latest code, sets the last check time to 0 and
 * sets the skipped code in `UpdateController`'s stored config, so every start is a due check. The
 * one test reuses the same source and varies only the latest and skipped codes.
 */
package com.alsato.boost.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alsato.boost.main.ui.activity.MainActivity;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.ad.MapConfigSource;
import com.welvelix.common.appupdate.UpdateController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity's once-a-day update check against the LatestVersion* config values.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Map-backed config values read by the singleton once it is installed; `tearDown` empties
     * them.
     */
    private final MapConfigSource config = new MapConfigSource();

    @After
    public void tearDown() {
        // The config singleton outlives the test: leave it with no values.
        config.values.clear();
    }

    /** Starts the home screen a day after the last check and returns its update dialog, if any. */
    private Object updateDialogOnStart(String latestVersionCode, long skippedVersionCode) {
        config.values.put("LatestVersionCode", latestVersionCode);
        // A last check time of 0 means a day has passed, so the start runs the check.
        UpdateController.getInstance().configProxy.putLong(app, "LastUpdateCheckTimeInLocal", 0L);
        UpdateController.getInstance().configProxy.putLong(app, "SkippedLatestVersionCode", skippedVersionCode);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Null when the start added no fragment with that tag.
        return activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
    }

    @Test
    public void newerVersionNotSkippedShowsTheDialogAndOthersShowNothing() {
        config.values.put("LatestVersionName", "1.7.8");
        config.values.put("LatestVersionUpdateMode", "OpenUrl");
        // Installed before any start so that `MainActivity` reads these name and mode values.
        ConfigManager.getInstance().setSource(config, new ConfigValueParser(10, config.getSourceName()));

        // Latest code 178 with nothing skipped shows the dialog; 177 shows none.
        assertNotNull(updateDialogOnStart("178", 0L));
        assertNull(updateDialogOnStart("177", 0L));
        // A skipped code equal to the latest code, 178, suppresses the dialog.
        assertNull(updateDialogOnStart("178", 178L));
    }
}
