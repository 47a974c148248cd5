/*
 * Runs while started, receiving the phone state broadcast and passing its state and incoming
 * number to CallBlockManager, which decides whether to reject and record the call. The receiver
 * lives from onCreate to onDestroy, and START_STICKY asks the system to recreate the service after
 * it is killed.
 */
package com.alsato.boost.callassistant.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.alsato.boost.callassistant.core.model.CallBlockManager;
import com.welvelix.common.util.ServiceStarter;

/**
 * Keeps call assistant listening to the phone state and hands each change to CallBlockManager.
 */
public class CallAssistantService extends Service {
    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The incoming-number extra may be absent and give null, in which case
            // CallBlockManager skips the ringing check.
            CallBlockManager.getInstance(context).onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE),
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        }
    };

    public static void start(Context context) {
        // A refused background start (Android O+) is logged, not thrown at the caller.
        ServiceStarter.getInstance(context).startService(new Intent(context, CallAssistantService.class), false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Matches the single registration made in onCreate for this service instance.
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }
}
