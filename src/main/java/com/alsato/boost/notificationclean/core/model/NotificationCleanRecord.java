package com.alsato.boost.notificationclean.core.model;

/**
 * One junk notification taken from the shade. The id keys its saved PendingIntent.
 */
public class NotificationCleanRecord {
    public int id;
    public String packageName;
    public String title;
    public String text;
    public long postTime;
}
