package com.alsato.boost.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.alsato.boost.toolbar.model.ToolbarState;
import com.alsato.boost.toolbar.receiver.RetryStartToolbarReceiver;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.alsato.boost.toolbar.ui.activity.FlashlightActivity;
import com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The toolbar notification, its buttons, its settings screen and the retry start.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private View shownToolbar(ToolbarService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        shadowOf(Looper.getMainLooper()).idle();
        return notification.contentView.apply(context, null);
    }

    private String text(View toolbar, int id) {
        return ((TextView) toolbar.findViewById(id)).getText().toString();
    }

    @Test
    public void toolbarShowsMemoryTemperatureNetworkAndRedrawsOnEvents() {
        AppPrefs.setTemperatureUnit(context, 2);
        ServiceController<ToolbarService> controller = Robolectric.buildService(ToolbarService.class).create().startCommand(0, 1);
        ToolbarService service = controller.get();

        EventBus.getDefault().post(new MemoryUsageEvent(42));
        EventBus.getDefault().post(new CpuTemperatureUpdateEvent(40f));
        EventBus.getDefault().post(new NetworkStateUpdateEvent(2048, 1024, "HomeWifi"));
        EventBus.getDefault().post(new ToolbarState(true));

        View toolbar = shownToolbar(service);
        assertEquals(context.getString(R.string.yk, 42), text(toolbar, R.id.wr));
        assertEquals("104\u2109", text(toolbar, R.id.xk));
        assertTrue(text(toolbar, R.id.w4).startsWith("\u2191"));
        assertEquals("HomeWifi", text(toolbar, R.id.tk));

        toolbar.findViewById(R.id.l8).performClick();
        assertEquals(FlashlightActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        toolbar.findViewById(R.id.lg).performClick();
        Intent junk = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), junk.getComponent().getClassName());
        assertEquals("action_jump_feature_page_junk_clean", junk.getAction());
        controller.destroy();
    }

    @Test
    public void wifiButtonSwitchesWifi() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ServiceController<ToolbarService> controller = Robolectric.buildService(ToolbarService.class).create();

        context.sendBroadcast(new Intent("action_switch_wifi"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(wifi.isWifiEnabled());
        controller.destroy();
    }

    @Test
    public void settingsSwitchTheToolbarOnOfferTheDisableDialogAndChangeTheTheme() {
        ToolbarSettings.setEnabled(context, false);
        ToolbarSettingActivity activity = Robolectric.buildActivity(ToolbarSettingActivity.class).setup().get();
        ThinkList toggle = activity.findViewById(R.id.sd);

        toggle.getChildAt(0).performClick();
        assertTrue(ToolbarSettings.isEnabled(context));
        assertEquals(ToolbarService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        ((ThinkList) activity.findViewById(R.id.sl)).getChildAt(2).performClick();
        assertEquals(3, ToolbarSettings.getTheme(context));

        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "");
        ((ThinkList) activity.findViewById(R.id.sd)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ToolbarSettings.isEnabled(context));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SuggestGrantPermissionDialogFragment"));
    }

    @Test
    public void retryStartsTheServiceOnlyWhileEnabled() {
        ToolbarSettings.setEnabled(context, false);
        new RetryStartToolbarReceiver().onReceive(context, new Intent());
        assertNull(shadowOf(context).getNextStartedService());

        ToolbarSettings.setEnabled(context, true);
        new RetryStartToolbarReceiver().onReceive(context, new Intent());
        assertEquals(ToolbarService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}
