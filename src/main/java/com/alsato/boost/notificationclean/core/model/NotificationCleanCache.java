/*
 * Persists junk notifications in one SQLite table behind a process-wide singleton. add inserts a
 * record and writes back its row id, getJunkNotifications reads every row, newest first, into a
 * JunkNotificationList, and the remove methods delete one row, all rows or one package's rows. Row
 * ids double as the keys under which the notifier keeps each notification's PendingIntent, which
 * is why removePackage reports the ids it deletes.
 */
package com.alsato.boost.notificationclean.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsato.boost.notificationclean.model.JunkNotificationList;
import com.welvelix.common.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the junk notifications that the listener took from the shade.
 */
public class NotificationCleanCache extends SQLiteOpenHelper {
    private static final Logger2 LOG = Logger2.createLogger(NotificationCleanCache.class);
    private static final String TABLE = "junk_notification";

    /**
     * Created on the first getInstance call and kept for the life of the process; getInstance is
     * synchronized so two threads cannot build two helpers.
     */
    private static NotificationCleanCache instance;

    private NotificationCleanCache(Context context) {
        // The application context keeps the singleton from holding on to an activity; the schema
        // is version 1.
        super(context.getApplicationContext(), "notification_clean.db", null, 1);
    }

    public static synchronized NotificationCleanCache getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationCleanCache(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so an id left among the
        // notifier's keys never names a newer record; post_time defaults to 0.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL, "
                + "title TEXT, text TEXT, post_time INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the id of the stored record, -1 on failure
     */
    public int add(NotificationCleanRecord record) {
        ContentValues values = new ContentValues();
        values.put("package_name", record.packageName);
        values.put("title", record.title);
        values.put("text", record.text);
        values.put("post_time", record.postTime);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and the narrowing cast
        // keeps that -1.
        record.id = (int) getWritableDatabase().insert(TABLE, null, values);
        LOG.debug("Stored junk notification " + record.id + " of " + record.packageName);
        return record.id;
    }

    public JunkNotificationList getJunkNotifications() {
        List<NotificationCleanRecord> records = new ArrayList<>();
        // Newest post time first; rows with the same time fall back to the higher id, so the later
        // insert comes first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "post_time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                NotificationCleanRecord record = new NotificationCleanRecord();
                record.id = cursor.getInt(cursor.getColumnIndex("_id"));
                record.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                record.title = cursor.getString(cursor.getColumnIndex("title"));
                record.text = cursor.getString(cursor.getColumnIndex("text"));
                record.postTime = cursor.getLong(cursor.getColumnIndex("post_time"));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return new JunkNotificationList(records);
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    public boolean remove(int id) {
        // True only when a row with this id existed and was deleted.
        return getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public void removeAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public List<Integer> removePackage(String packageName) {
        List<Integer> ids = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // The ids are read before the delete, since afterwards the rows are gone; an unknown
        // package yields an empty list.
        Cursor cursor = db.query(TABLE, new String[]{"_id"}, "package_name = ?", new String[]{packageName}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        db.delete(TABLE, "package_name = ?", new String[]{packageName});
        return ids;
    }
}
