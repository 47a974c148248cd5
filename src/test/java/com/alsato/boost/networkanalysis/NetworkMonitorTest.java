/*
 * Checks the speed monitor that NetworkAnalysisState runs, using events the test records itself.
 * The test subscribes to NetworkStateUpdateEvent and turns each event into a string. Between
 * one-second advances of the main looper, it moves Robolectric's TrafficStats totals by hand.
 * setUp connects a Wi-Fi network and starts monitoring the way the application start does, guarded
 * by the started flag. tearDown stops monitoring so no later tick posts into another test.
 */
package com.alsato.boost.networkanalysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.alsato.boost.batterysaver.BatterySaverTestApps;
import com.alsato.boost.common.receiver.BroadcastHelper;
import com.alsato.boost.networkanalysis.core.NetworkAnalysisState;
import com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final List<String> events = new ArrayList<>();
    private Application app;
    private NetworkAnalysisState state;

    @Subscribe
    public void onNetworkStateUpdate(NetworkStateUpdateEvent event) {
        // One string per event keeps both speeds and the name in posting order, so a single
        // assertEquals can check them.
        events.add(event.uploadSpeed + " up, " + event.downloadSpeed + " down, " + event.networkName);
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        BatterySaverTestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The SSID carries the quotes Wi-Fi reports, yet the expected events show HomeNet without
        // them.
        shadowOf(wifiInfo).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Baseline totals are 10,000 bytes received and 2,000 sent.
        ShadowTrafficStats.setTotalRxBytes(10_000);
        ShadowTrafficStats.setTotalTxBytes(2_000);
        EventBus.getDefault().register(this);

        // Started as MainApplication starts it.
        state = NetworkAnalysisController.getInstance(app).state;
        // When the state is already started this block is skipped, so the sync listener is not
        // added a second time.
        if (!state.started) {
            state.started = true;
            state.rxBytes = TrafficStats.getTotalRxBytes();
            state.txBytes = TrafficStats.getTotalTxBytes();
            state.startTime = SystemClock.elapsedRealtime();
            state.startMonitoring();
            BroadcastHelper.getInstance(state.context).addListener(new NetworkAnalysisState.NetworkStateSyncListener(state));
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        state.stopMonitoring();
    }

    @Test
    public void postsTheSpeedsOfEachSecondWithTheNetworkName() {
        ShadowTrafficStats.setTotalRxBytes(15_000);
        ShadowTrafficStats.setTotalTxBytes(3_000);
        // After one second: 15,000 − 10,000 = 5,000 down and 3,000 − 2,000 = 1,000 up.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ShadowTrafficStats.setTotalRxBytes(17_000);
        // Each tick measures from the previous sample, so this one reports 17,000 − 15,000 = 2,000
        // down and 0 up.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("[1000 up, 5000 down, HomeNet, 0 up, 2000 down, HomeNet]", events.toString());
    }

    @Test
    public void pausesWhileTheScreenIsOffAndCountsFromTheScreenOn() {
        // BroadcastHelper hands the screen broadcasts to this listener.
        NetworkAnalysisState.NetworkStateSyncListener listener = new NetworkAnalysisState.NetworkStateSyncListener(state);
        // No event is posted for the three screen-off seconds, even though 40,000 bytes arrive.
        listener.onScreenOff();
        ShadowTrafficStats.setTotalRxBytes(50_000);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // Screen-on takes the 50,000 total as the new baseline, so the next tick reports 51,000 −
        // 50,000 = 1,000 down.
        listener.onScreenOn();
        ShadowTrafficStats.setTotalRxBytes(51_000);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("[0 up, 1000 down, HomeNet]", events.toString());
    }
}
