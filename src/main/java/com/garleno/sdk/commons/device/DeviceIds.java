/*
 * Supplies two device identifiers: a random UUID persisted in SharedPreferences and kept in a
 * static field, and the Google advertising id fetched on a new thread. The advertising id is first
 * requested from the Play Services AdvertisingIdClient through reflection. If that gives nothing,
 * the code binds the advertising id service directly and uses its Binder protocol through
 * AdIdService, with ServiceWaiter handing the IBinder from the connection callback to the waiting
 * thread. The result, which may be null, goes to AdIdCallback on that background thread.
 */
package com.garleno.sdk.commons.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class DeviceIds {
    private static final String prefsName;
    /**
     * Holds the persisted UUID once getDeviceId has read or created it, not an advertising id.
     */
    private static String cachedAdId;
    private static final String uuidKey;

    static class AdIdFetchTask implements Runnable {
        final AdIdCallback callback;
        final Context context;

        AdIdFetchTask(Context context, AdIdCallback adIdCallback) {
            this.context = context;
            this.callback = adIdCallback;
        }

        @Override
        public final void run() {
            String adId = null;
            Exception firstException = null;
            try {
                adId = DeviceIds.fetchAdIdReflectively(this.context);
            } catch (Exception e) {
                firstException = e;
            }
            Exception secondException = null;
            // The service route is only tried when reflection produced no id.
            if (adId == null) {
                try {
                    adId = DeviceIds.fetchAdIdFromService(this.context);
                } catch (Exception e2) {
                    secondException = e2;
                }
            }
            // Logs only when both routes threw; the callback still runs afterwards, with a null
            // id.
            if (!(firstException == null || secondException == null)) {
                Log.i("advertiserId", "Failed to fetch advertising id. It is recommended to add \"Google Play Services: Google Mobile Ads\" to your project.\n First Exception : " + firstException.getMessage() + "\nSecond Exception : " + secondException.getMessage());
            }
            this.callback.onAdIdFetched(adId);
        }
    }

    static final class AdIdService implements IInterface {
        private IBinder binder;

        AdIdService(IBinder binder) {
            this.binder = binder;
        }

        public final String getAdId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must come before the arguments for the remote side to accept
                // the call, and reply.readException rethrows any error the service reported.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                // Parcels come from a shared pool and are returned to it even if the call throws.
                reply.recycle();
                data.recycle();
            }
        }

        final boolean queryLimitAdTracking(boolean defaultHint) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The hint is sent as 1 or 0, and the reply int is read back as a boolean, with
                // any nonzero value meaning true.
                data.writeInt(defaultHint ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public final IBinder asBinder() {
            return this.binder;
        }
    }

    public interface AdIdCallback {
        void onAdIdFetched(String adId);
    }

    public static final class AdInfo {
        private final String adId;
        private final boolean limitAdTracking;

        AdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }

        public final String getAdId() {
            return this.adId;
        }
    }

    static final class ServiceWaiter implements ServiceConnection {
        boolean connected;
        private final LinkedBlockingQueue<IBinder> binders;

        private ServiceWaiter() {
            this.connected = false;
            // Capacity one: the connection delivers a single binder, which awaitBinder takes.
            this.binders = new LinkedBlockingQueue<>(1);
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Runs on the main thread when the binding completes; an interrupt during put is
                // ignored.
                this.binders.put(service);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

        final IBinder awaitBinder() throws InterruptedException {
            // One-shot: a second call throws IllegalStateException.
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            // take waits with no timeout until onServiceConnected supplies the binder.
            return this.binders.take();
        }
    }

    public static String getDeviceId(Context context) {
        // The branch runs only when nothing is cached and a context is given; with a null context
        // and nothing cached, the result is null.
        if (!(cachedAdId != null || context == null)) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
            String id = prefs.getString(uuidKey, null);
            // The first run generates a random UUID and saves it with apply, so later calls and
            // later process starts return the same value.
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(uuidKey, id).apply();
            }
            cachedAdId = id;
        }
        return cachedAdId;
    }

    public static void fetchAdvertisingId(Context context, AdIdCallback callback) {
        // Each call starts a new thread, and the callback is invoked on that thread, not on the
        // caller's.
        new Thread(new AdIdFetchTask(context, callback)).start();
    }

    private static String fetchAdIdReflectively(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class forName = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        // getAdvertisingIdInfo is static, so invoke ignores the class object passed as its
        // receiver.
        Object object = forName.getMethod("getAdvertisingIdInfo", new Class[]{Context.class}).invoke(forName, new Object[]{context});
        Method getIdMethod = object.getClass().getMethod("getId", new Class[0]);
        Method isLimitAdTrackingEnabledMethod = object.getClass().getMethod("isLimitAdTrackingEnabled", new Class[0]);
        // A null id makes toString throw, which sends AdIdFetchTask on to the service route.
        String advertisingId = getIdMethod.invoke(object, new Object[0]).toString();
        // The limit-ad-tracking flag is read but not used
        ((Boolean) isLimitAdTrackingEnabledMethod.invoke(object, new Object[0])).booleanValue();
        return advertisingId;
    }

    private static String fetchAdIdFromService(Context context) throws PackageManager.NameNotFoundException, RemoteException, IOException, InterruptedException {
        // awaitBinder blocks until the connection callback runs on the main thread, so calling
        // this from the main thread could never complete.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when the Play Store package is absent, which ends this
        // route before any binding.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        ServiceWaiter serviceWaiter = new ServiceWaiter();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, serviceWaiter, 1)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            AdIdService adIdService = new AdIdService(serviceWaiter.awaitBinder());
            // The limit-ad-tracking flag is queried with a default of true, but only the id is
            // returned.
            return new AdInfo(adIdService.getAdId(), adIdService.queryLimitAdTracking(true)).getAdId();
        } finally {
            // Unbinding in finally releases the connection whether the remote calls succeed or
            // throw.
            context.unbindService(serviceWaiter);
        }
    }

    static {
        // The keys derive from the class name, so the prefs file is <class name>.device and the
        // UUID key is <class name>.device.uuid.
        prefsName = DeviceIds.class.getName() + ".device";
        uuidKey = prefsName + ".uuid";
    }
}
