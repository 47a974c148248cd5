/*
 * Runs as a sticky background service that listens on the default EventBus and redraws or cancels
 * the summary notification. A start, a NotificationCleanCompleteEvent and an enable event each
 * read the stored count and show it. Clearing everything or a disable event cancels the
 * notification, and disable also stops the service, whose onDestroy unregisters it.
 */
package com.alsato.boost.notificationclean.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alsato.boost.notificationclean.business.event.NotificationCleanAllCompleteEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanDisabledEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanEnabledEvent;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.core.model.NotificationCleanCache;
import com.welvelix.common.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the "N junk notifications" summary notification in step with the cleaner's store.
 */
public class NotificationCleanService extends Service {
    private static final Logger2 LOG = Logger2.createLogger(NotificationCleanService.class);

    @Override
    public void onCreate() {
        super.onCreate();
        // Guards against the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed; the count is read
        // fresh here, so a null restart intent does no harm.
        showCount();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showCount() {
        // Every caller here runs on the main thread, so this count query does too.
        int count = NotificationCleanCache.getInstance(this).getCount();
        LOG.debug("Junk notifications: " + count);
        NotificationCleanNotifier.getInstance(this).showJunkNotification(count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanComplete(NotificationCleanCompleteEvent event) {
        showCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanAllComplete(NotificationCleanAllCompleteEvent event) {
        // Cancels rather than showing a count of zero once everything has been cleaned.
        NotificationCleanNotifier.getInstance(this).cancelJunkNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanEnabled(NotificationCleanEnabledEvent event) {
        showCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanDisabled(NotificationCleanDisabledEvent event) {
        NotificationCleanNotifier.getInstance(this).cancelJunkNotification();
        stopSelf();
    }
}
