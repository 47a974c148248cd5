package com.alsato.boost.common;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Puts a companion service into the foreground under this service's notification id, then drops
 * its own foreground state and stops itself.
 */
public abstract class BaseForegroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // This service is only started. Binding is not supported.
        return null;
    }

    /**
     * The service that is put in the foreground together with this one.
     */
    protected abstract Service getService();

    protected abstract int getNotificationId();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Service service = getService();
        // With no companion there is nothing to promote, so it returns right away.
        if (service == null) {
            return START_NOT_STICKY;
        }

        // Put both services in the foreground with the same notification id, then leave the foreground and stop this one
        startForegroundWithNotification(service, getNotificationId());
        startForegroundWithNotification(this, getNotificationId());
        stopForeground(true);
        stopSelf();

        // Not sticky, so the system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Builds an empty notification. Both services pass the same id.
     */
    private static void startForegroundWithNotification(Service service, int notificationId) {
        Notification notification = new Notification.Builder(service)
            .build();

        service.startForeground(notificationId, notification);
    }
}
