/*
 * Opens app_lock.db through one helper per process, built on the application context. The schema
 * is version 1, and onUpgrade does nothing, so raising the version would leave the old table as it
 * is.
 */
package com.alsato.boost.applock.business.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * App lock's database: the locked_app table holds one row per locked package.
 */
public class AppLockDatabase extends SQLiteOpenHelper {
    private static AppLockDatabase instance;

    private AppLockDatabase(Context context) {
        super(context, "app_lock.db", null, 1);
    }

    public static synchronized AppLockDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on package_name is what lets the DAO's ignore-on-conflict insert skip a package
        // that is already locked.
        db.execSQL("CREATE TABLE locked_app (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT NOT NULL UNIQUE, disguise_lock INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
