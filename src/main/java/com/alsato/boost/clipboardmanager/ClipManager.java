package com.alsato.boost.clipboardmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.clipboardmanager.core.ClipboardController;
import com.alsato.boost.clipboardmanager.db.ClipDatabaseHelper;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.clipboardmanager.model.ClipContentBatch;

/**
 * Entry to the clipboard manager, one per process: the recorded clips in table clip_content and
 * the monitor that records them.
 */
public class ClipManager {
    private static ClipManager instance;

    public Context context;
    public final ClipboardController monitor;
    /**
     * The clips last loaded; every change of the table drops it.
     */
    private ClipContentBatch cache;

    private ClipManager(Context context) {
        this.context = context.getApplicationContext();
        monitor = new ClipboardController(this.context);
    }

    public static synchronized ClipManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClipManager(context);
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        return new ClipDatabaseHelper(context).sqliteOpenHelper.getWritableDatabase();
    }

    /**
     * The recorded clips, newest first. Runs on a worker thread.
     */
    public synchronized ClipContentBatch loadClips() {
        if (cache != null) {
            return cache;
        }
        ClipContentBatch batch = new ClipContentBatch();
        Cursor cursor = getDatabase().query("clip_content", new String[]{"_id", "content", "create_time", "isviewed"},
                null, null, null, null, "create_time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                ClipContent clip = new ClipContent();
                clip.id = cursor.getLong(0);
                clip.content = cursor.getString(1);
                clip.createTime = cursor.getLong(2);
                clip.viewed = cursor.getInt(3) == 1;
                batch.clips.add(clip);
            }
        } finally {
            cursor.close();
        }
        cache = batch;
        return batch;
    }

    public synchronized void clearCache() {
        cache = null;
    }

    /**
     * Stores a new clip unless it is empty or the same as the newest one stored.
     *
     * @return true if a row was added
     */
    public synchronized boolean addClip(String content) {
        if (content == null || content.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("clip_content", new String[]{"content"}, null, null, null, null,
                "create_time DESC, _id DESC", "1");
        try {
            if (cursor.moveToFirst() && content.equals(cursor.getString(0))) {
                return false;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("create_time", System.currentTimeMillis());
        values.put("isviewed", 0);
        boolean added = db.insert("clip_content", null, values) != -1;
        cache = null;
        return added;
    }

    public synchronized boolean deleteClip(long id) {
        boolean deleted = getDatabase().delete("clip_content", "_id = ?", new String[]{String.valueOf(id)}) > 0;
        cache = null;
        return deleted;
    }

    public synchronized boolean updateClip(long id, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        boolean updated = getDatabase().update("clip_content", values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
        cache = null;
        return updated;
    }

    public synchronized void clearClips() {
        getDatabase().delete("clip_content", null, null);
        cache = null;
    }
}
