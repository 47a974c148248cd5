/*
 * Runs a foreground service that keeps one toolbar notification showing memory use, CPU
 * temperature, network speed and name, and the Wi-Fi and flashlight switch states. onCreate sets
 * up the channel, a Wi-Fi receiver and an EventBus subscription, then goes foreground; onDestroy
 * undoes each of these. Each EventBus handler and the Wi-Fi receiver stores its new value in a
 * field and then calls refreshNotification. refreshNotification asks ToolbarNotifier for views,
 * applies every current value to them and re-posts under the one notification id used throughout.
 */
package com.alsato.boost.toolbar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.TemperatureColors;
import com.alsato.boost.cpucooler.util.TemperatureConverter;
import com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent;
import com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.alsato.boost.toolbar.business.ToolbarNotifier;
import com.alsato.boost.toolbar.model.ToolbarState;
import com.welvelix.common.Logger2;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.util.rom.RomUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolbarService extends Service {

    private static final Logger2 LOG = Logger2.createLogger(ToolbarService.class.getSimpleName());
    /**
     * These status values are static, so the last known readings outlive a single service instance
     * and are shown right away when the service is created again in the same process.
     */
    private static boolean wifiEnabled = false;
    private static boolean flashlightOn = false;
    private static volatile long uploadSpeed = 0;
    private static volatile long downloadSpeed = 0;
    private static volatile float cpuTemperature = 0;
    private static volatile int ramUsage = 0;

    private Notification notification;
    private String networkName = "";
    private WifiManager wifiManager;
    /**
     * Set once in onCreate and passed to setWhen, so the notification's timestamp stays at service
     * start instead of changing on every refresh.
     */
    private long startTime = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.info("==> onCreate");
        startTime = System.currentTimeMillis();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Seeds the switch state from the system; later changes come only through
            // wifiStateReceiver.
            wifiEnabled = wifiManager.isWifiEnabled();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                CharSequence name = getString(R.string.cv);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("toolbar", name, importance);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        // One receiver handles both the system Wi-Fi state broadcast and the app's own switch
        // action. From API 33 it is not exported, so other apps cannot send "action_switch_wifi".
        IntentFilter filter = new IntentFilter("action_switch_wifi");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wifiStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiStateReceiver, filter);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Builds a notification before startForeground, because the service must supply one when
        // it goes foreground.
        RemoteViews remoteViews = ToolbarNotifier.getInstance(this).buildRemoteViews(ramUsage, wifiEnabled, flashlightOn);
        updateNotification(remoteViews);
        try {
            // The same id is used by every notify call, so each later refresh replaces this
            // notification rather than adding another.
            startForeground(180702, notification);
        } catch (Exception e) {
            LOG.error(e);
            Crashlytics.logException(e);
        }
    }

    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            LOG.info(action);

            // The state extra defaults to unknown, which counts as off; intermediate states such
            // as enabling also count as off until the enabled broadcast arrives.
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                wifiEnabled = (state == WifiManager.WIFI_STATE_ENABLED);
                refreshNotification();
            } else if (action.equals("action_switch_wifi")) {
                AnalyticsTracker.getInstance().sendEvent("toolbar_switch_wifi", new AnalyticsTracker.EventParams()
                        .add("result", wifiEnabled ? "turn_off" : "turn_on")
                        .params);
                // The toggle is based on the cached flag, not a fresh query; the flag itself
                // changes only when the resulting state-change broadcast reaches the branch above
                // and refreshes the notification.
                wifiManager.setWifiEnabled(!wifiEnabled);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteViews remoteViews = ToolbarNotifier.getInstance(this).buildRemoteViews(ramUsage, wifiEnabled, flashlightOn);
        updateNotification(remoteViews);
        // A repeated start command rebuilds the notification from the current static values and
        // reasserts foreground state.
        startForeground(180702, notification);
        // Asks the system to recreate the service after it is killed, so the toolbar returns
        // without the app being opened.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification, so no stale toolbar remains after the
        // service stops.
        stopForeground(true);

        // Each of these unregistrations pairs with a registration in onCreate; the receiver is
        // unregistered without a check because onCreate always registers it.
        unregisterReceiver(wifiStateReceiver);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is used only through start commands.
        return null;
    }

    /**
     * Rebuilds the whole notification around the given views on the "toolbar" channel created in
     * onCreate, stores it in the notification field and posts it.
     */
    private void updateNotification(RemoteViews remoteViews) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ToolbarService.this, "toolbar")
                .setContent(remoteViews)
                .setSmallIcon(R.drawable.mm);
        builder.setVisibility(-1);
        builder.setPriority(-2);
        builder.setWhen(startTime);

        // Sound is cleared in every case except a special ROM on API 23; for example, a special
        // ROM on API 24 still gets null sound.
        if (!RomUtils.isSpecialRom() || Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            builder.setSound((Uri) null);
        }

        notification = builder.build();
        notificationManager.notify(180702, notification);
    }

    private void refreshNotification() {
        // Only the larger of the two speeds is shown; a tie goes to download because the
        // comparison is strict. Upload 2048 and download 1024 give an up arrow, 2048 formatted,
        // "/s" and the upload color.
        boolean switchUpDownSpeed = uploadSpeed > downloadSpeed;
        long speed = switchUpDownSpeed ? uploadSpeed : downloadSpeed;

        RemoteViews remoteViews = ToolbarNotifier.getInstance(this).buildRemoteViews(ramUsage, wifiEnabled, flashlightOn);
        updateNotification(remoteViews);

        ToolbarNotifier notifier = ToolbarNotifier.getInstance(this);
        // Ensures the notifier's views exist before the calls below write into them.
        if (notifier.remoteViews == null) {
            notifier.buildRemoteViews(ramUsage, wifiEnabled, flashlightOn);
        }
        notifier.remoteViews.setImageViewBitmap(R.id.iv, notifier.createProgressBitmap(ramUsage));
        notifier.remoteViews.setTextViewText(R.id.wr, notifier.appContext.getString(R.string.yk, ramUsage));
        notifier.remoteViews.setTextColor(R.id.wr, notifier.getProgressColor(ramUsage));

        // Temperature unit 1 means Celsius
        boolean isCelsius = AppPrefs.getTemperatureUnit(notifier.appContext) == 1;
        String unit = isCelsius ? "\u2103" : "\u2109";
        notifier.remoteViews.setTextColor(R.id.xk, TemperatureColors.getTemperatureColor(cpuTemperature));
        // Conversion happens before the int cast, which drops the fraction rather than rounding:
        // 36.8 shows as "36" with the Celsius sign.
        float temperature = isCelsius ? cpuTemperature : TemperatureConverter.toFahrenheit(cpuTemperature);
        notifier.remoteViews.setTextViewText(R.id.xk, (int) temperature + unit);

        notifier.remoteViews.setInt(R.id.jb, "setColorFilter", wifiEnabled ? notifier.primaryColor : notifier.secondaryColor);
        notifier.remoteViews.setInt(R.id.ja, "setColorFilter", flashlightOn ? notifier.primaryColor : notifier.secondaryColor);

        String speedText;
        if (switchUpDownSpeed) {
            speedText = "\u2191" + SizeFormatter.formatSize(speed) + "/s";
            notifier.remoteViews.setTextColor(R.id.w4, notifier.appContext.getResources().getColor(R.color.bq));
        } else {
            speedText = "\u2193" + SizeFormatter.formatSize(speed) + "/s";
            notifier.remoteViews.setTextColor(R.id.w4, notifier.appContext.getResources().getColor(R.color.ht));
        }
        notifier.remoteViews.setTextViewText(R.id.w4, speedText);

        // TextUtils.isEmpty treats null as empty, so a null network name from an event also shows
        // the fallback string.
        if (!TextUtils.isEmpty(networkName)) {
            notifier.remoteViews.setTextViewText(R.id.tk, networkName);
        } else {
            notifier.remoteViews.setTextViewText(R.id.tk, notifier.appContext.getString(R.string.a1a));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Re-posts the notification built earlier in this method under the same id, after the
        // notifier's views have been updated.
        notificationManager.notify(180702, notification);
    }

    /**
     * Each subscriber runs on the main thread, stores the event's value in a field and then
     * rebuilds the notification from every field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateUpdate(NetworkStateUpdateEvent event) {
        uploadSpeed = event.uploadSpeed;
        downloadSpeed = event.downloadSpeed;
        networkName = event.networkName;

        refreshNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashlightStateUpdate(ToolbarState state) {
        flashlightOn = state.enabled;

        refreshNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCpuTemperatureUpdate(CpuTemperatureUpdateEvent event) {
        cpuTemperature = event.temperature;
        refreshNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRamUsageStateUpdate(MemoryUsageEvent event) {
        ramUsage = event.usedPercent;
        refreshNotification();
    }
}
