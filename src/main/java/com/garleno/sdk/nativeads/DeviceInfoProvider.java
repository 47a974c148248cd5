/*
 * Keeps one process-wide instance that gathers device data for ad requests. It hands that data to
 * listeners once two asynchronous results have arrived. requestDeviceInfo either answers at once,
 * or starts collection and queues the listener. onAdIdFetched and onResult each set their own flag
 * and flush the queue once both flags are true. The getters read state filled by the callbacks or
 * query the commons helpers directly, and every listener call runs while the instance monitor is
 * held.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.garleno.sdk.commons.device.DeviceIds;
import com.garleno.sdk.commons.device.DeviceInfo;
import com.garleno.sdk.commons.device.DisplayDensity;
import com.garleno.sdk.commons.device.LocationHelper;
import com.garleno.sdk.commons.device.StorageInfo;
import com.garleno.sdk.commons.device.UserAgent;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceInfoProvider implements
        DeviceIds.AdIdCallback,
        LocationHelper.LocationCallback,
        UserAgent.UserAgentCallback {
  private static final String LOG_TAG = "b";
  /**
   * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
   * object to other threads.
   */
  private volatile static DeviceInfoProvider instance;

  private final AtomicBoolean advertisingIdReady = new AtomicBoolean(false);
  private final AtomicBoolean errorReceived = new AtomicBoolean(false);
  /**
   * Set by the first startCollecting and never cleared, so the helpers are asked for data at most
   * once per process.
   */
  private final AtomicBoolean collecting = new AtomicBoolean(false);
  /**
   * Listeners waiting for readiness; they are only touched while this instance's monitor is held,
   * and the queue is emptied after each flush.
   */
  private final Queue<DeviceInfoListener> pendingCallbacks = new LinkedList<>();

  private DeviceInfo.DeviceType advertisingIdInfo;
  private String advertisingId;
  private String errorMessage;
  private Throwable error;
  private Location location;

  private DeviceInfoProvider() {
    // Blocks a second construction; within this class, only getInstance calls this constructor.
    if (instance != null) {
      throw new RuntimeException("Double instance creation");
    }
  }

  public static DeviceInfoProvider getInstance() {
    if (instance == null) {
      synchronized (DeviceInfoProvider.class) {
        if (instance == null) {
          instance = new DeviceInfoProvider();
        }
      }
    }

    return instance;
  }

  private void startCollecting(Context context) {
    synchronized (DeviceInfoProvider.class) {
      if (collecting.get()) {
        return;
      }

      collecting.set(true);
      LocationHelper.requestLocation(context, this);
      DeviceIds.fetchAdvertisingId(context, this);
      UserAgent.getUserAgent(context, this);
      // Device type is read synchronously, so getDeviceType returns null only until the first
      // request has reached this line.
      advertisingIdInfo = DeviceInfo.getDeviceType(context);
    }
  }

  private void notifyCallbacksIfReady() {
    if (isReady()) {
      // Each queued listener runs on the thread that delivered the last of the two callbacks, and
      // clearing afterwards ensures no listener is told twice.
      for (DeviceInfoProvider.DeviceInfoListener listener : pendingCallbacks) {
        listener.onDeviceInfoReady(this);
      }
      pendingCallbacks.clear();
    }
  }

  // Ready once both the advertising id and the user agent result have arrived.
  private boolean isReady() {
    synchronized ((this)) {
      return (errorReceived.get() && advertisingIdReady.get());
    }
  }

  public float getScreenDensity(Context context) {
    return DisplayDensity.getDensity(context);
  }

  public String getAdvertisingId(Context context, boolean forceAdvertisingIdRefresh) {
    // Falls back to DeviceIds.getDeviceId when no id has been fetched or a refresh is forced; that
    // value is returned but not stored in advertisingId.
    if (advertisingId == null || forceAdvertisingIdRefresh) {
      return DeviceIds.getDeviceId(context);
    }

    return advertisingId;
  }

  public String getCachedAdvertisingId(boolean forceAdvertisingIdRefresh) {
    if (!forceAdvertisingIdRefresh && advertisingId != null) {
      return advertisingId;
    }

    // A forced refresh or a missing id yields the placeholder, e.g. getCachedAdvertisingId(true)
    // returns "N/A" even after an id has arrived.
    return "N/A";
  }

  public void requestDeviceInfo(Context context, DeviceInfoProvider.DeviceInfoListener listener) {
    synchronized ((this)) {
      // When already ready, the listener runs synchronously on the caller's thread, still inside
      // this monitor.
      if (isReady()) {
        listener.onDeviceInfoReady(this);
      } else {
        startCollecting(context);
        pendingCallbacks.add(listener);
      }
    }
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onError(Exception e) {
    Log.w(LOG_TAG, "Location error", e);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onAdIdFetched(String adId) {
    // The id is stored before the lock is taken; only the flag below gates readiness.
    advertisingId = adId;
    synchronized ((this)) {
      advertisingIdReady.set(true);
      notifyCallbacksIfReady();
    }
  }

  @Override
  public void onResult(String errorMessage, Throwable ignoredError) {
    this.errorMessage = errorMessage;
    error = ignoredError;
    synchronized ((this)) {
      errorReceived.set(true);
      notifyCallbacksIfReady();
    }
  }

  public int getOrientation(Context context) {
    return DeviceInfo.getOrientation(context);
  }

  public Location getLocation() {
    return location;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public DeviceInfo.DeviceType getDeviceType() {
    return advertisingIdInfo;
  }

  public int getOsVersion() {
    return DeviceInfo.getSdkInt();
  }

  public String getDeviceModel() {
    return DeviceInfo.getModel();
  }

  public Float getExternalAvailableRatio() {
    return StorageInfo.getExternalAvailableRatio();
  }

  public Float getInternalAvailableRatio() {
    return StorageInfo.getInternalAvailableRatio();
  }

  public String getLanguage() {
    return DeviceInfo.getLanguage();
  }

  @Override
  public void onLocationChanged(Location location) {
    // Only location callbacks set this, so getLocation returns null until the first one arrives.
    this.location = location;
  }

  public interface DeviceInfoListener {
    void onDeviceInfoReady(DeviceInfoProvider deviceInfoProvider);
  }
}
