package com.alsato.boost.clipboardmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The clipboard manager's database: table clip_content holds one row per recorded clip.
 */
public class ClipDatabaseHelper {
    private static OpenHelper openHelper;

    public final SQLiteOpenHelper sqliteOpenHelper;

    public ClipDatabaseHelper(Context context) {
        sqliteOpenHelper = getOpenHelper(context);
    }

    /**
     * One open helper per process, so every ClipDatabaseHelper shares the connection.
     */
    private static synchronized OpenHelper getOpenHelper(Context context) {
        if (openHelper == null) {
            openHelper = new OpenHelper(context.getApplicationContext());
        }
        return openHelper;
    }

    static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, "clipboard_manager.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE clip_content (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, "
                    + "create_time INTEGER NOT NULL, isviewed INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
