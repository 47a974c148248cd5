/*
 * Starts NotificationCleanService on connect when the cleaner is on, and opens its main screen
 * once if that was requested before access was granted. Each posted notification goes through
 * checks: the cleaner must be on, and the notification must be clearable, not this app's own, not
 * from a foreground service, and not from a whitelisted package. One that passes is removed from
 * the shade, and its package, title, text and post time are added to NotificationCleanCache. Its
 * content intent is kept under the record's id, and two events then announce the clean.
 */
package com.alsato.boost.main.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.business.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanFinishedEvent;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.core.model.NotificationCleanCache;
import com.alsato.boost.notificationclean.core.model.NotificationCleanFilter;
import com.alsato.boost.notificationclean.core.model.NotificationCleanRecord;
import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.welvelix.common.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's notification listener. With the notification cleaner on, it takes the clearable
 * notifications of other apps that are not whitelisted from the shade and stores them. MainApplication
 * toggles it when access is granted but the system has not bound it.
 */
public class AppNotificationListenerService extends NotificationListenerService {
    private static final Logger2 LOG = Logger2.createLogger(AppNotificationListenerService.class);

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        LOG.info("==> onListenerConnected");
        if (NotificationCleanPrefs.isEnabled(this)) {
            startService(new Intent(this, NotificationCleanService.class));
        }
        if (NotificationCleanPrefs.shouldOpenAfterGranted(this)) {
            // The flag is cleared before the screen opens, so the screen opens only on the first
            // connect after it was requested.
            NotificationCleanPrefs.setOpenAfterGranted(this, false);
            NotificationCleanMainActivity.start(this);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Returning here leaves the notification in the shade whenever the cleaner is switched
        // off.
        if (sbn == null || !NotificationCleanPrefs.isEnabled(this)) {
            return;
        }
        String packageName = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        if (getPackageName().equals(packageName) || !sbn.isClearable() || notification == null
                || (notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0
                || NotificationCleanFilter.isWhitelisted(this, packageName)) {
            return;
        }

        // The notification is removed before the record is stored, so it leaves the shade even if
        // the cache rejects the record below.
        cancelNotification(sbn.getKey());

        NotificationCleanRecord record = new NotificationCleanRecord();
        record.packageName = packageName;
        Bundle extras = notification.extras;
        if (extras != null) {
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            // Only the characters are kept, because toString drops any styling the title or text
            // carried.
            record.title = title == null ? null : title.toString();
            record.text = text == null ? null : text.toString();
        }
        record.postTime = sbn.getPostTime();
        int id = NotificationCleanCache.getInstance(this).add(record);
        // A negative id means the cache did not store the record, so no intent is kept and no
        // event is posted.
        if (id < 0) {
            return;
        }
        if (notification.contentIntent != null) {
            // Keyed by the record's id as a string, so the intent can later be found for the
            // matching stored record.
            NotificationCleanNotifier.getInstance(this).pendingIntents.put(String.valueOf(id), notification.contentIntent);
        }
        LOG.debug("Cleaned notification of " + packageName);

        EventBus.getDefault().post(new NotificationCleanCompleteEvent());
        EventBus.getDefault().post(new NotificationCleanFinishedEvent());
    }
}
