/*
 * Shows a device status screen. onCreate fills the static facts once: brand and model, OS version,
 * CPU details, storage, screen size and density, and which sensors are present. A Timer then polls
 * CPU usage, memory and battery every two seconds on its own thread and posts the results to a
 * main-thread Handler, which runs updateBoostStatus and updateBatteryInfo. Clickable rows open the
 * memory scan, junk scan, CPU cooler or battery saver screens, and each sends an analytics event.
 * An interstitial loaded under "DeviceStatusMainInterstitial" is offered on exit, a native ad
 * fills the top card once it loads, and onDestroy cancels the timer and destroys the presenter.
 */
package com.alsato.boost.devicestatus.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.chargemonitor.battery.BatteryStatusHelper;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.cpucooler.CpuCoolerController;
import com.alsato.boost.cpucooler.util.TemperatureConverter;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.devicestatus.business.CpuInfoUtils;
import com.alsato.boost.devicestatus.business.SensorUtils;
import com.alsato.boost.devicestatus.ui.view.ColorfulHorizontalProgressBar;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.util.StorageUtils;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceStatusActivity extends FinishOnStopActivity implements View.OnClickListener {
    /**
     * Logger tagged with this class, used for the debug and info messages on the ad paths.
     */
    static final Logger2 LOG = Logger2.createLogger(DeviceStatusActivity.class);

    private TextView deviceNameText;
    private TextView osVersionText;
    private TextView cpuPercentText;
    private TextView cpuModelText;
    private TextView cpuFrequencyText;
    private TextView memoryUsageText;
    private TextView storageUsageText;

    private ColorfulHorizontalProgressBar cpuProgressBar;
    private ColorfulHorizontalProgressBar memoryProgressBar;
    private ColorfulHorizontalProgressBar storageProgressBar;
    private TextView batteryRemainingCapacityText;

    private TextView cpuCoreCountText;
    private TextView cpuArchitectureText;
    private TextView memoryDetailText;
    private TextView internalStorageText;
    private TextView sdCardStorageText;
    private TextView batteryTechnologyText;
    private TextView batteryCapacityText;
    private TextView batteryVoltageText;
    private TextView batteryTemperatureText;
    private TextView batteryHealthText;
    private TextView batteryStatusText;
    private TextView batteryPowerSourceText;
    private TextView screenResolutionText;
    private TextView screenDensityText;
    private TextView touchSupportText;
    private TextView accelerometerText;
    private TextView magneticFieldText;
    private TextView orientationText;
    private TextView gyroscopeText;
    private TextView lightSensorText;
    private TextView stepDetectorText;
    private TextView ambientTemperatureText;

    /**
     * Created in onCreate on the main thread, so runnables that the timer task posts here run on
     * that thread and may touch views.
     */
    Handler handler;
    /**
     * Polls status every two seconds from onCreate until onDestroy cancels it and clears the
     * field.
     */
    private Timer timer;
    /**
     * Native ad presenter for the top card; onDestroy destroys and nulls it, and its load callback
     * checks it for null before showing.
     */
    NativeAndBannerPresenter topCardPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ba);

        handler = new Handler();

        // Starts loading the exit interstitial early, so showExitAdOrFinish can find it already
        // loaded when the user leaves.
        MvpAdManager.loadInterstitialAd(this, "DeviceStatusMainInterstitial");

        TitleBar titleBar = findViewById(R.id.sa);
        // The title bar back button goes through onConfigureClick to exitPage, the same path as
        // the hardware back key.
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.zo)
                .setBackButtonClickListener(DeviceStatusActivity.this::onConfigureClick)
                .apply();

        deviceNameText = findViewById(R.id.uw);
        osVersionText = findViewById(R.id.wa);
        RelativeLayout cpuLay = findViewById(R.id.ns);
        RelativeLayout memoryLay = findViewById(R.id.o9);
        RelativeLayout storageLay = findViewById(R.id.oc);

        cpuLay.setOnClickListener(this);
        memoryLay.setOnClickListener(this);
        storageLay.setOnClickListener(this);

        cpuPercentText = findViewById(R.id.uk);
        memoryUsageText = findViewById(R.id.wq);
        storageUsageText = findViewById(R.id.xc);

        cpuProgressBar = findViewById(R.id.n3);
        // Thresholds on the scale of the CPU bar's progress, which updateBoostStatus always sets
        // in whole degrees Celsius (for example, 42 lies between 40 and 45); the memory and
        // storage bars keep their defaults.
        cpuProgressBar.setSecondaryBoundary(40);
        cpuProgressBar.setThirdBoundary(45);
        memoryProgressBar = findViewById(R.id.n4);
        storageProgressBar = findViewById(R.id.n5);

        // These rows and the later buttons share onClick, which dispatches by view id.
        findViewById(R.id.ud).setOnClickListener(this);
        findViewById(R.id.tx).setOnClickListener(this);
        findViewById(R.id.u6).setOnClickListener(this);

        cpuModelText = findViewById(R.id.uj);
        cpuFrequencyText = findViewById(R.id.ul);
        cpuCoreCountText = findViewById(R.id.uh);
        cpuArchitectureText = findViewById(R.id.ui);

        findViewById(R.id.ue).setOnClickListener(this);

        memoryDetailText = findViewById(R.id.ws);
        internalStorageText = findViewById(R.id.wx);
        sdCardStorageText = findViewById(R.id.x4);

        findViewById(R.id.u8).setOnClickListener(this);

        batteryTechnologyText = findViewById(R.id.vd);
        batteryCapacityText = findViewById(R.id.um);
        batteryRemainingCapacityText = findViewById(R.id.xs);
        batteryVoltageText = findViewById(R.id.y4);
        batteryTemperatureText = findViewById(R.id.xk);
        batteryHealthText = findViewById(R.id.tv);
        batteryStatusText = findViewById(R.id.u1);
        batteryPowerSourceText = findViewById(R.id.tw);

        findViewById(R.id.u5).setOnClickListener(this);

        screenResolutionText = findViewById(R.id.x3);
        screenDensityText = findViewById(R.id.x2);
        touchSupportText = findViewById(R.id.w0);
        accelerometerText = findViewById(R.id.ta);
        magneticFieldText = findViewById(R.id.vt);
        orientationText = findViewById(R.id.w9);
        gyroscopeText = findViewById(R.id.vb);
        lightSensorText = findViewById(R.id.vp);
        stepDetectorText = findViewById(R.id.uy);
        ambientTemperatureText = findViewById(R.id.xl);

        // Static facts are written once here; the timer refreshes only the CPU, memory, storage
        // usage and battery fields.
        deviceNameText.setText(Build.BRAND + " " + Build.MODEL);
        osVersionText.setText(getString(R.string.xw, "Android " + Build.VERSION.RELEASE));
        cpuModelText.setText(CpuInfoUtils.getCpuModel(this));
        cpuFrequencyText.setText(CpuInfoUtils.getCpuFrequency(this));
        cpuCoreCountText.setText(String.valueOf(CpuInfoUtils.getCpuCoreCount()));
        cpuArchitectureText.setText(CpuInfoUtils.getCpuArchitecture(this));
        // Internal storage is shown as a used and total pair through format y8, the same pair
        // format reused for the SD card and for memory.
        internalStorageText.setText(getString(R.string.y8, SizeFormatter.formatSize(StorageUtils.getInternalUsedSize()),
                SizeFormatter.formatSize(StorageUtils.getInternalTotalSize())));
        // Without an SD card the row shows a fixed string instead of sizes.
        if (StorageUtils.hasSdCard(this)) {
            sdCardStorageText.setText(getString(R.string.y8, SizeFormatter.formatSize(StorageUtils.getSdCardUsedSize(this)),
                    SizeFormatter.formatSize(StorageUtils.getSdCardTotalSize(this))));
        } else {
            sdCardStorageText.setText(R.string.kd);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize reports the full display size in pixels, including areas taken by system
        // decorations, giving text such as "1080 x 2340".
        display.getRealSize(realSize);
        screenResolutionText.setText(realSize.x + " x " + realSize.y);

        DisplayMetrics densityMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(densityMetrics);
        // densityDpi is the display's density value, shown as text such as "440DPI".
        screenDensityText.setText(densityMetrics.densityDpi + "DPI");
        // Touch support is never queried; it always gets the same string used below for a present
        // sensor.
        touchSupportText.setText(R.string.vh);

        // The sensor list is fetched once and each type is looked up in it, with vh for present
        // and ra for absent.
        List<Sensor> sensors = SensorUtils.getSensors(this);

        accelerometerText.setText(SensorUtils.hasSensor(sensors, Sensor.TYPE_ACCELEROMETER) ? R.string.vh : R.string.ra);
        magneticFieldText.setText(SensorUtils.hasSensor(sensors, Sensor.TYPE_MAGNETIC_FIELD) ? R.string.vh : R.string.ra);
        orientationText.setText(SensorUtils.hasSensor(sensors, Sensor.TYPE_ORIENTATION) ? R.string.vh : R.string.ra);
        gyroscopeText.setText(SensorUtils.hasSensor(sensors, Sensor.TYPE_GYROSCOPE) ? R.string.vh : R.string.ra);
        lightSensorText.setText(SensorUtils.hasSensor(sensors, Sensor.TYPE_LIGHT) ? R.string.vh : R.string.ra);
        stepDetectorText.setText(SensorUtils.hasSensor(sensors, Sensor.TYPE_STEP_DETECTOR) ? R.string.vh : R.string.ra);
        ambientTemperatureText.setText(SensorUtils.hasSensor(sensors, Sensor.TYPE_AMBIENT_TEMPERATURE) ? R.string.vh : R.string.ra);

        // Refresh CPU, memory and battery status every 2 seconds
        timer = new Timer();
        // Runs on the Timer's own thread with zero initial delay and a 2000 ms period, so the
        // first readings appear right after creation; the readings are taken off the main thread
        // and only the view updates are posted.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Holds CpuInfoUtils.getCpuUsage(), which is passed to updateBoostStatus as
                // cpuTemp.
                final int cpuTemp = CpuInfoUtils.getCpuUsage();
                final MemoryUsage boostItemState = PhoneBoostController.readMemoryUsage(DeviceStatusActivity.this);
                handler.post(() -> updateBoostStatus(cpuTemp, boostItemState));

                final BatteryStatusHelper.BatteryInfo batteryInfo = BatteryStatusHelper.getBatteryInfo(DeviceStatusActivity.this);
                // The battery rows stay unchanged on any tick where getBatteryInfo returns null.
                if (batteryInfo != null) {
                    handler.post(() -> updateBatteryInfo(batteryInfo));
                }
            }
        }, 0, 2 * 1000);

        // Releases any presenter already held before a new one is requested.
        if (topCardPresenter != null) {
            topCardPresenter.destroy(this);
        }

        final CardView topCard = findViewById(R.id.dg);
        final LinearLayout topCardContainer = findViewById(R.id.k9);
        // The white background is set before any ad loads; onAdLoaded sets it again for the
        // "Native" provider.
        topCardContainer.setBackgroundColor(Color.WHITE);

        topCardPresenter = MvpAdManager.getNativeAd(this, "DeviceStatusTopCard");
        // Without a presenter for this key, the top card keeps its layout state and no ad is
        // loaded; the timer started above keeps running.
        if (topCardPresenter == null) {
            LOG.debug("Create AdPresenter from AD_PRESENTER_DEVICE_STATUS_TOP_CARD is null");
            return;
        }

        topCardPresenter.callback = new AdPresenterListener() {
            @Override
            public void onAdLoaded(String providerId) {
                // Skips showing the ad when the activity is already finishing, for example after
                // exitPage.
                if (isFinishing()) {
                    return;
                }

                if (topCardPresenter != null) {
                    // The card becomes visible only once an ad has loaded.
                    topCard.setVisibility(View.VISIBLE);

                    if ("Native".equals(providerId)) {
                        topCardContainer.setBackgroundColor(Color.WHITE);
                    }

                    topCardPresenter.showAd(DeviceStatusActivity.this, topCardContainer);
                } else {
                    LOG.info("mAdPresenter is null");
                }
            }

            @Override
            public void onAdError() {
                LOG.debug("onAdError");
            }
        };
        topCardPresenter.loadAd(this);
    }

    @Override
    public void onBackPressed() {
        // exitPage may show the interstitial and finishes the activity; super.onBackPressed then
        // runs its default back handling.
        exitPage();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks; timer is non-null here because onCreate creates it
        // before its only early return.
        timer.cancel();
        timer = null;

        if (topCardPresenter != null) {
            topCardPresenter.destroy(this);
            topCardPresenter = null;
        }

        super.onDestroy();
    }

    private void exitPage() {
        // Either shows the loaded interstitial or finishes; the finish() below then runs in both
        // cases.
        showExitAdOrFinish();
        finish();
    }

    private void onConfigureClick(View view) {
        exitPage();
    }

    /**
     * Runs on the main thread from the runnable the timer posts. cpuTemp holds the CPU usage
     * value, while the temperature comes from CpuCoolerController in the unit the preference
     * selects.
     */
    private void updateBoostStatus(int cpuTemp, MemoryUsage boostItemState) {
        int temperatureUnitPref = AppPrefs.getTemperatureUnit(this);
        // 1 stands for Celsius
        boolean isCelsius = temperatureUnitPref == 1;

        String temperatureUnit = isCelsius ? "℃" : "℉";
        float temerature = CpuCoolerController.getInstance(DeviceStatusActivity.this).getCpuTemperature(temperatureUnitPref);
        // The shown temperature is truncated toward zero, so 45.8 becomes "45℃".
        String cpuTempText = (int)temerature + temperatureUnit;

        // The progress bar always works in Celsius, so a Fahrenheit reading is converted back;
        // this keeps the 40 and 45 boundaries set in onCreate meaningful.
        float percentage;
        if (isCelsius) {
            percentage = temerature;
        } else {
            percentage = TemperatureConverter.toCelsius(temerature);
        }

        // Usage is shown only when it is between 1 and 99. For example, cpuTemp 37 with 45℃
        // formats "37%" and "45℃" through y8 inside wi, while 0, or 100 and above, shows only the
        // temperature.
        boolean hasCpuHighTemper = cpuTemp != 0 && cpuTemp < 100;
        cpuPercentText.setText(hasCpuHighTemper ? getString(R.string.wi, getString(R.string.y8,
                cpuTemp + "%", cpuTempText)) : getString(R.string.wi, cpuTempText));
        cpuProgressBar.setProgress((int)percentage);

        // Used and total bytes come from the MemoryUsage read on the timer thread; the same pair
        // fills memoryDetailText at the end.
        memoryUsageText.setText(getString(R.string.xi,
                getString(R.string.y8, SizeFormatter.formatSize(boostItemState.getUsedBytes()),
                        SizeFormatter.formatSize(boostItemState.totalBytes))));

        memoryProgressBar.setProgress(boostItemState.getUsedPercent());

        // Storage is read again from StorageUtils on every tick, here on the main thread, whereas
        // memory is read inside the timer task.
        storageUsageText.setText(getString(R.string.xv, getString(R.string.y8,
                SizeFormatter.formatSize(StorageUtils.getInternalUsedSize()),
                SizeFormatter.formatSize(StorageUtils.getInternalTotalSize()))));

        storageProgressBar.setProgress(StorageUtils.getInternalUsedPercentage());

        memoryDetailText.setText(getString(R.string.y8, SizeFormatter.formatSize(boostItemState.getUsedBytes()),
                SizeFormatter.formatSize(boostItemState.totalBytes)));
    }

    private void updateBatteryInfo(BatteryStatusHelper.BatteryInfo batteryInfo) {
        batteryTechnologyText.setText(batteryInfo.technology);
        batteryCapacityText.setText(batteryInfo.capacity + "mAh");
        batteryRemainingCapacityText.setText(batteryInfo.remainingCapacity + "mAh");
        // The voltage is divided by 1000 and printed with one decimal in the US locale, so 4123
        // gives "4.1V".
        batteryVoltageText.setText(String.format(Locale.US, "%.1f", batteryInfo.voltage / 1000.0) + "V");

        // 1 stands for Celsius
        boolean isCelsius = AppPrefs.getTemperatureUnit(this) == 1;
        String temperatureUnit = isCelsius ? "℃" : "℉";
        // The Fahrenheit value is computed on every call but used only when the preference is not
        // Celsius; in Celsius mode the battery temperature is shown as reported.
        float temerature = TemperatureConverter.toFahrenheit((float)batteryInfo.temperature);

        batteryTemperatureText.setText(isCelsius ? batteryInfo.temperature + temperatureUnit : temerature + temperatureUnit);
        batteryHealthText.setText(batteryInfo.health);
        batteryStatusText.setText(batteryInfo.chargeStatus);
        batteryPowerSourceText.setText(batteryInfo.powerSource);
    }

    @Override
    public void onClick(View view) {
        // Several ids lead to the same screen, and each branch sends one analytics event after
        // starting the activity; any id not listed does nothing.
        switch (view.getId()) {
            case R.id.tx:
            case R.id.o9:
                startActivity(new Intent(this, ScanMemoryActivity.class));
                AnalyticsTracker.getInstance().sendEvent("click_boost_in_device_status", null);
                break;
            case R.id.oc:
            case R.id.u8:
            case R.id.u6:
                startActivity(new Intent(this, ScanJunkActivity.class));
                AnalyticsTracker.getInstance().sendEvent("click_clean_in_device_status", null);
                break;
            case R.id.ns:
            case R.id.ud:
            case R.id.ue:
                startActivity(new Intent(this, CpuCoolerActivity.class));
                AnalyticsTracker.getInstance().sendEvent("click_cool_in_device_status", null);
                break;
            case R.id.u5:
                startActivity(new Intent(this, BatterySaverLandingActivity.class));
                AnalyticsTracker.getInstance().sendEvent("click_check_in_device_status", null);
                break;
        }
    }

    private void showExitAdOrFinish() {
        // Shows the ad only when the interstitial requested in onCreate has already loaded; if
        // showing fails or nothing has loaded, the activity finishes at once.
        if (MvpAdManager.isInterstitialAdLoaded(this, "DeviceStatusMainInterstitial")) {
            LOG.info("Show device status page exit interstitial ads");

            boolean succeed = MvpAdManager.showInterstitialAd(this, "DeviceStatusMainInterstitial");
            if (!succeed) {
                finish();
            }
        } else {
            LOG.debug("Ad not loaded, just finish");
            finish();
        }
    }
}
