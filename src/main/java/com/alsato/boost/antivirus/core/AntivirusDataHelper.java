/*
 * Keeps the ignore list in one SQLite table, with one row per ThreatItem key plus a whitelist
 * flag. addItem upserts by key, removeItem and clear delete rows, and isIgnored matches an item
 * either by its own key or by a whitelisted row of the same package. getIgnoredItems rebuilds
 * typed items from the rows in insertion order. A single process-wide instance from getInstance is
 * shared by the sync receiver, the realtime screen and the developer screen.
 */
package com.alsato.boost.antivirus.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsato.boost.antivirus.model.AppThreatItem;
import com.alsato.boost.antivirus.model.FileThreatItem;
import com.alsato.boost.antivirus.model.ProcessThreatItem;
import com.alsato.boost.antivirus.model.SystemThreatItem;
import com.alsato.boost.antivirus.model.ThreatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The ignore list: threats the user ignored, and whitelisted items. A whitelisted app is trusted
 * wherever it turns up (installed, as an APK file or running); an ignored item only as itself.
 */
public class AntivirusDataHelper extends SQLiteOpenHelper {
    private static final String TABLE = "ignore_list";
    /**
     * This field is volatile so that double-checked locking in getInstance never hands out a
     * half-built helper.
     */
    private static volatile AntivirusDataHelper sInstance;

    private AntivirusDataHelper(Context context) {
        // Opens the database file antivirus.db at schema version 1.
        super(context, "antivirus.db", null, 1);
    }

    public static AntivirusDataHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AntivirusDataHelper.class) {
                if (sInstance == null) {
                    // Uses the application context so that the long-lived singleton does not keep
                    // an Activity alive.
                    sInstance = new AntivirusDataHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on item_key is what lets CONFLICT_REPLACE in addItem overwrite a
        // row instead of adding a duplicate. The whitelist column holds 0 or 1.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_key TEXT UNIQUE NOT NULL, "
                + "type INTEGER NOT NULL, target TEXT NOT NULL, package_name TEXT, title TEXT, description TEXT, "
                + "level INTEGER NOT NULL, whitelist INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addItem(ThreatItem item, boolean whitelist) {
        ContentValues values = new ContentValues();
        // The key is type + ":" + target. For example, a file threat at /sdcard/a.apk is stored as
        // "1:/sdcard/a.apk".
        values.put("item_key", item.getKey());
        values.put("type", item.type);
        values.put("target", item.target);
        values.put("package_name", item.packageName);
        values.put("title", item.title);
        values.put("description", item.description);
        values.put("level", item.level);
        values.put("whitelist", whitelist ? 1 : 0);
        // On a repeated key, REPLACE deletes the old row and inserts a new one. The whitelist flag
        // and texts are updated, and the new AUTOINCREMENT _id moves the item to the end of the
        // getIgnoredItems order.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeItem(ThreatItem item) {
        // Deletes only the exact key. Removing a whitelisted app's row also ends the cover it gave
        // to that package's file and process items.
        getWritableDatabase().delete(TABLE, "item_key = ?", new String[]{item.getKey()});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public boolean isIgnored(ThreatItem item) {
        String selection = "item_key = ?";
        String[] args = {item.getKey()};
        // An item with a package also matches any whitelisted row for that package. For example,
        // whitelisting app "com.x" (key "0:com.x") covers the file item "1:/a.apk" whose
        // packageName is "com.x". Items with a null package, such as system settings, match by key
        // only.
        if (item.packageName != null) {
            selection += " OR (whitelist = 1 AND package_name = ?)";
            args = new String[]{item.getKey(), item.packageName};
        }
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, selection, args, null, null, null)) {
            // Any matching row, whatever its flag, counts as ignored.
            return cursor.moveToFirst();
        }
    }

    public List<ThreatItem> getIgnoredItems() {
        List<ThreatItem> items = new ArrayList<>();
        // Sorting by _id returns the items in the order they were added or last replaced.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"type", "target", "package_name", "title", "description", "level"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                String target = cursor.getString(1);
                String packageName = cursor.getString(2);
                String title = cursor.getString(3);
                String description = cursor.getString(4);
                int level = cursor.getInt(5);
                // Maps the stored type back to a class: 0 is an app, 1 a file, 2 a process, and
                // any other value a system setting. A file item takes its title from the path's
                // file name, so the stored title column is not used for files.
                switch (cursor.getInt(0)) {
                    case 0:
                        items.add(new AppThreatItem(packageName, title, description, level));
                        break;
                    case 1:
                        items.add(new FileThreatItem(target, packageName, description, level));
                        break;
                    case 2:
                        items.add(new ProcessThreatItem(packageName, title, description, level));
                        break;
                    default:
                        // For a system setting, the target is the setting name, and the
                        // description serves as both title and threat name.
                        items.add(new SystemThreatItem(target, description, level));
                        break;
                }
            }
        }
        return items;
    }
}
