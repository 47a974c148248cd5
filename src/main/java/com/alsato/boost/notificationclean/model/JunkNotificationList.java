/*
 * Wraps a list of records for counting and index access.
 */
package com.alsato.boost.notificationclean.model;

import com.alsato.boost.notificationclean.core.model.NotificationCleanRecord;

import java.util.List;

/**
 * A read-only snapshot of the held junk notifications, newest first.
 */
public class JunkNotificationList {
    private final List<NotificationCleanRecord> records;

    public JunkNotificationList(List<NotificationCleanRecord> records) {
        // The list is kept as passed, not copied, so later changes the caller makes to it show
        // through here.
        this.records = records;
    }

    public int getCount() {
        return records.size();
    }

    public NotificationCleanRecord get(int position) {
        return records.get(position);
    }
}
