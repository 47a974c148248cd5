/*
 * Drives the notification toolbar end to end under Robolectric: app start, the foreground service,
 * redraws driven by events, button intents, the wifi switch broadcast, the settings screen and the
 * retry receiver. Settings are written through ToolbarSettings and AppPrefs. The service is then
 * built from the intent that the app start recorded, and the posted notification's RemoteViews are
 * inflated so the shown values can be read. Recorded service starts are cleared before each check,
 * so only a start caused by the step under test is found.
 */
package com.alsato.boost.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.application.MainApplication;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.alsato.boost.toolbar.business.ToolbarController;
import com.alsato.boost.toolbar.business.ToolbarNotifier;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The toolbar notification, its buttons, its settings screen and the retry start. Settings are set
 * and read through the context that the toolbar's singletons keep, as the app itself does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolbarServiceTest.ShadowSharedCopyBitmap.class)
public class ToolbarServiceTest {
    /**
     * A device shares a copy of a bitmap handed to a RemoteViews; Robolectric's legacy bitmap marks
     * the original immutable instead, so the ring's reused drawing cache could not be drawn again.
     */
    @Implements(Bitmap.class)
    public static class ShadowSharedCopyBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected Bitmap asShared() {
            // The false argument makes the copy immutable for the RemoteViews, while the original
            // that the ring keeps reusing stays mutable and can be drawn again.
            return realBitmap.copy(realBitmap.getConfig(), false);
        }
    }

    private Application context;
    private Context toolbarContext;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        toolbarContext = ToolbarController.getInstance(context).appContext;
    }

    /**
     * Idles the main looper so posted redraws run first. It then inflates the RemoteViews of
     * notification 180702, the id the service runs in the foreground with, into real views whose
     * texts and color filters can be read.
     */
    private View shownToolbar() {
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(180702).contentView.apply(context, null);
    }

    private String text(View toolbar, int id) {
        return ((TextView) toolbar.findViewById(id)).getText().toString();
    }

    /**
     * Builds the filter an icon is expected to carry; assertEquals compares it with the icon's
     * filter by color and mode, not by identity.
     */
    private PorterDuffColorFilter tint(int colorRes) {
        return new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns the first recorded start aimed at ToolbarService, or null when there is none.
     */
    private Intent startedToolbarService() {
        for (Intent intent : shadowOf(context).getAllStartedServices()) {
            if (ToolbarService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void appStartRunsTheToolbarInTheForegroundShowingStateAndRedrawingOnEvents() {
        // Enabled, wifi off and temperature unit 2 are all set before onCreate, so the app start
        // and the redraws see them.
        ToolbarSettings.setEnabled(toolbarContext, true);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Unit 2 is expected to show Fahrenheit: the 40 degree event below becomes 40 × 9 / 5 + 32
        // = 104.
        AppPrefs.setTemperatureUnit(ToolbarNotifier.getInstance(context).appContext, 2);
        shadowOf(context).clearStartedServices();
        ((MainApplication) context).onCreate();
        // Running the application's onCreate again must start ToolbarService because the toolbar
        // is enabled. Robolectric only records that start, so the service is built here from the
        // recorded intent.
        Intent start = startedToolbarService();
        assertNotNull(start);
        // startCommand(0, 1) runs onStartCommand, which must put the service in the foreground
        // with notification 180702.
        ServiceController<ToolbarService> controller = Robolectric.buildService(ToolbarService.class, start).create().startCommand(0, 1);
        assertEquals(180702, shadowOf(controller.get()).getLastForegroundNotificationId());

        // Each event feeds one field the toolbar redraws: memory 42 fills wr through string yk,
        // the rates 2048 and 1024 fill w4, which starts with an up arrow, and the network name
        // fills tk.
        EventBus.getDefault().post(new MemoryUsageEvent(42));
        EventBus.getDefault().post(new CpuTemperatureUpdateEvent(40f));
        EventBus.getDefault().post(new NetworkStateUpdateEvent(2048, 1024, "HomeWifi"));
        EventBus.getDefault().post(new ToolbarState(true));

        View toolbar = shownToolbar();
        assertEquals(context.getString(R.string.yk, 42), text(toolbar, R.id.wr));
        assertEquals("104\u2109", text(toolbar, R.id.xk));
        assertTrue(text(toolbar, R.id.w4).startsWith("\u2191"));
        assertEquals("HomeWifi", text(toolbar, R.id.tk));
        // The ja and jb icons are expected with tints hv and hu for the states set above.
        assertEquals(tint(R.color.hv), ((ImageView) toolbar.findViewById(R.id.ja)).getColorFilter());
        assertEquals(tint(R.color.hu), ((ImageView) toolbar.findViewById(R.id.jb)).getColorFilter());

        // l8 opens FlashlightActivity. Each id in the buttons array opens MainActivity with
        // action_jump_feature_page_ plus the page at the same index; for example lg gives
        // action_jump_feature_page_junk_clean. getNextStartedActivity takes one recorded intent
        // per call, so each click is checked in turn.
        toolbar.findViewById(R.id.l8).performClick();
        assertEquals(FlashlightActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        int[] buttons = {R.id.lg, R.id.ke, R.id.km, R.id.zk, R.id.jg};
        String[] pages = {"junk_clean", "phone_booster", "cpu_cooler", "network_analysis", "toolbar_setting"};
        for (int i = 0; i < buttons.length; i++) {
            toolbar.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(context).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("action_jump_feature_page_" + pages[i], page.getAction());
        }
        // Runs the service's onDestroy so it does not stay alive into the next test.
        controller.destroy();
    }

    @Test
    public void wifiButtonSwitchesWifi() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // No startCommand is run: creating the service is enough for the switch broadcast below to
        // be handled.
        ServiceController<ToolbarService> controller = Robolectric.buildService(ToolbarService.class).create();

        // Wifi is on beforehand, so the switch action must turn it off. Idling the main looper
        // delivers the queued broadcast.
        context.sendBroadcast(new Intent("action_switch_wifi"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(wifi.isWifiEnabled());
        controller.destroy();
    }

    @Test
    public void settingsSwitchTheToolbarOnOfferTheDisableDialogsAndChangeTheTheme() {
        // This is written through the application context but read back through toolbarContext
        // below; both are expected to reach the same setting.
        ToolbarSettings.setEnabled(context, false);
        ToolbarSettingActivity activity = Robolectric.buildActivity(ToolbarSettingActivity.class).setup().get();
        ThinkList toggle = activity.findViewById(R.id.sd);
        shadowOf(context).clearStartedServices();

        // The first row of the sd list is the on/off switch. From disabled, one click enables the
        // toolbar and starts the service.
        toggle.getChildAt(0).performClick();
        assertTrue(ToolbarSettings.isEnabled(toolbarContext));
        assertNotNull(startedToolbarService());

        ((ThinkList) activity.findViewById(R.id.sl)).getChildAt(4).performClick();
        // The fifth row of the sl list, index 4, is expected to store theme 3.
        assertEquals(3, ToolbarSettings.getTheme(context));

        // With no notification listener enabled, a click to turn the toolbar off leaves it on and
        // shows the dialog suggesting the permission instead.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "");
        toggle.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ToolbarSettings.isEnabled(toolbarContext));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SuggestGrantPermissionDialogFragment"));

        // Once the app's listener service is listed as enabled, the same click asks for
        // confirmation. The toolbar is still on from the steps above, so this click is again an
        // attempt to disable it.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, "com.alsato.boost.main.service.AppNotificationListenerService").flattenToString());
        toggle.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ConfirmDisableNotificationDialogFragment"));
    }

    @Test
    public void retryStartsTheServiceOnlyWhileEnabled() {
        // Cleared first, so only a start made by the receiver is found.
        shadowOf(context).clearStartedServices();
        ToolbarSettings.setEnabled(toolbarContext, false);
        new RetryStartToolbarReceiver().onReceive(context, new Intent());
        assertNull(startedToolbarService());

        ToolbarSettings.setEnabled(toolbarContext, true);
        new RetryStartToolbarReceiver().onReceive(context, new Intent());
        assertNotNull(startedToolbarService());
    }
}
