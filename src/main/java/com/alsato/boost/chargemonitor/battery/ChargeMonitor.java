package com.alsato.boost.chargemonitor.battery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.alsato.boost.R;
import com.alsato.boost.chargemonitor.model.ChargeStatus;
import com.alsato.boost.chargemonitor.receiver.PowerConnectionReceiver;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.SizeFormatter;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * Follows the charging sessions, one per process: the record of each session, the charge report
 * on plug-in and the alert when the battery is full.
 */
public class ChargeMonitor {
    private static final Logger2 log = Logger2.createLogger(ChargeMonitor.class);
    private static final int OVERHEAT_TEMPERATURE = 45;

    @SuppressLint("StaticFieldLeak")
    private static ChargeMonitor instance;

    public Context context;
    /**
     * The open session, or null while not charging.
     */
    public ChargeRecord chargeRecord;
    public final BatteryInfoMonitor batteryInfoMonitor;
    public final ChargeSpeedSampler speedSampler;

    /**
     * Posted when charging starts or stops and on each battery change while charging.
     */
    public static class ChargeStatusChangedEvent {
        public boolean charging;

        public ChargeStatusChangedEvent(boolean charging) {
            this.charging = charging;
        }
    }

    private ChargeMonitor(Context context) {
        this.context = context.getApplicationContext();
        batteryInfoMonitor = new BatteryInfoMonitor(this);
        speedSampler = new ChargeSpeedSampler(this);
        // From Android 8 on the plug-in broadcasts no longer reach receivers declared in the
        // manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            this.context.registerReceiver(new PowerConnectionReceiver(), filter);
        }
    }

    public static synchronized ChargeMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeMonitor(context);
        }
        return instance;
    }

    public void enableChargeMonitor() {
        ChargeMonitorPrefs.setChargeMonitorEnabled(context, true);
        if (BatteryStatusHelper.isCharging(context)) {
            startCharging();
        }
    }

    public void setChargeReportEnabled(boolean enabled) {
        ChargeMonitorPrefs.setChargeReportEnabled(context, enabled);
    }

    public void setOverchargeAlertEnabled(boolean enabled) {
        ChargeMonitorPrefs.setOverchargeAlertEnabled(context, enabled);
    }

    /**
     * The level the monitor works with: the developer page's fake level when one is set.
     */
    public int getBatteryPercent() {
        int fakePercent = ChargeMonitorPrefs.getFakeBatteryPercent(context);
        return fakePercent >= 0 ? fakePercent : BatteryStatusHelper.getBatteryPercent(context);
    }

    /**
     * Plug-in: a new session starts.
     */
    public void onPowerConnected() {
        chargeRecord = null;
        startCharging();
    }

    /**
     * Opens a session unless one is open, and follows the battery while the monitor is on.
     */
    public void startCharging() {
        if (!ChargeMonitorPrefs.isChargeMonitorEnabled(context)) {
            return;
        }
        if (chargeRecord == null) {
            chargeRecord = new ChargeRecord(System.currentTimeMillis(), getBatteryPercent());
        }
        batteryInfoMonitor.start();
        speedSampler.reset();
        speedSampler.start();
        EventBus.getDefault().post(new ChargeStatusChangedEvent(true));
    }

    /**
     * Unplug: the open session is closed (by the caller) and kept as the last session.
     */
    public void saveChargeRecord() {
        speedSampler.reset();
        if (chargeRecord == null) {
            return;
        }
        if (chargeRecord.endTime <= 0) {
            chargeRecord.endTime = System.currentTimeMillis();
            chargeRecord.endPercent = getBatteryPercent();
        }
        ChargeMonitorPrefs.setLastChargeRecord(context, chargeRecord);
        chargeRecord = null;
        EventBus.getDefault().post(new ChargeStatusChangedEvent(false));
    }

    /**
     * Opens the charge monitor screen, while the report is on, outside quiet time and once per
     * report interval.
     */
    public void showChargeReport() {
        if (!ChargeMonitorPrefs.isChargeMonitorEnabled(context) || !ChargeMonitorPrefs.isChargeReportEnabled(context)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (isInQuietTime(now)) {
            log.debug("Quiet time, no charge report");
            return;
        }
        long sinceLast = now - ChargeMonitorPrefs.getLastChargeReportTime(context);
        if (sinceLast >= 0 && sinceLast < ChargeMonitorPrefs.getChargeReportInterval(context)) {
            log.debug("Within the report interval, no charge report");
            return;
        }
        ChargeMonitorPrefs.setLastChargeReportTime(context, now);
        // Named, not referenced: the screen reaches the boost screens, which the monitor must not
        // wait for.
        Intent intent = new Intent().setClassName(context, "com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    final void onBatteryChanged() {
        EventBus.getDefault().post(new ChargeStatusChangedEvent(true));
        // Full: the alert sounds once a session, not in quiet time.
        long now = System.currentTimeMillis();
        if (!ChargeMonitorPrefs.isChargeMonitorEnabled(context) || !ChargeMonitorPrefs.isOverchargeAlertEnabled(context)
                || getBatteryPercent() < 100 || ChargeMonitorPrefs.getChargeStartTime(context) > 0 || isInQuietTime(now)) {
            return;
        }
        ChargeMonitorPrefs.setChargeStartTime(context, now);
        ChargeMonitorPrefs.setLastOverchargeAlertTime(context, now);
        Uri uri = getRingtoneUri();
        if (!"content://none".equals(uri.toString())) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    public final boolean isInQuietTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        long timeOfDay = ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60
                + calendar.get(Calendar.SECOND)) * 1000L;
        long start = ChargeMonitorPrefs.getQuietStartTime(context);
        long end = ChargeMonitorPrefs.getQuietEndTime(context);
        if (start <= end) {
            return timeOfDay >= start && timeOfDay < end;
        }
        // Across midnight, such as 22:00 - 7:00.
        return timeOfDay >= start || timeOfDay < end;
    }

    /**
     * The open session, else the last one.
     */
    private ChargeRecord getRecord() {
        return chargeRecord != null ? chargeRecord : ChargeMonitorPrefs.getLastChargeRecord(context);
    }

    public CharSequence getChargeTimeRange() {
        ChargeRecord record = getRecord();
        if (record == null) {
            return "--";
        }
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        long endTime = record.endTime > 0 ? record.endTime : System.currentTimeMillis();
        return timeFormat.format(new Date(record.startTime)) + " - " + timeFormat.format(new Date(endTime));
    }

    public CharSequence getChargeIncreaseText() {
        ChargeRecord record = getRecord();
        if (record == null) {
            return "--";
        }
        int endPercent = record.endTime > 0 ? record.endPercent : getBatteryPercent();
        return "+" + Math.max(0, endPercent - record.startPercent) + "%";
    }

    /**
     * Minutes until full: 0 when full, below 0 while the charging speed is unknown.
     */
    public int getRemainingChargeTime() {
        int percent = getBatteryPercent();
        if (percent >= 100) {
            return 0;
        }
        long millisPerPercent = speedSampler.getMillisPerPercent();
        if (millisPerPercent <= 0 || percent < 0) {
            return -1;
        }
        return (int) Math.ceil((100 - percent) * millisPerPercent / 60000.0);
    }

    public String getChargeDuration() {
        ChargeRecord record = getRecord();
        if (record == null) {
            return "--";
        }
        long endTime = record.endTime > 0 ? record.endTime : System.currentTimeMillis();
        return SizeFormatter.formatDuration(Math.max(0, endTime - record.startTime) / 1000);
    }

    public int getChargeStatus() {
        if (BatteryStatusHelper.getBatteryTemperature(context) >= OVERHEAT_TEMPERATURE) {
            return ChargeStatus.STATUS_OVERHEATED;
        }
        if (getBatteryPercent() >= 100) {
            return ChargeStatus.STATUS_FULL;
        }
        return ChargeStatus.STATUS_HEALTHY;
    }

    /**
     * The chosen ringtone, else the default notification sound.
     */
    public Uri getRingtoneUri() {
        Uri uri = ChargeMonitorPrefs.getRingtoneUri(context);
        if (uri == null) {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        }
        return uri != null ? uri : Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    public String getRingtoneTitle() {
        Uri uri = getRingtoneUri();
        if ("content://none".equals(uri.toString())) {
            return context.getString(R.string.r7);
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone == null ? "" : ringtone.getTitle(context);
    }

    /**
     * Red below 20 %, orange below 50 %, green from 50 %.
     */
    public static int getBatteryLevelColor(int percent) {
        if (percent < 20) {
            return Color.parseColor("#F44336");
        } else if (percent < 50) {
            return Color.parseColor("#FF9800");
        }
        return Color.parseColor("#4CAF50");
    }
}
