/*
 * Reads and changes locked_app through the shared AppLockDatabase helper held by BaseDao as
 * dbHelper. Lists come back in _id order, which is the order in which packages were first
 * inserted. Each write returns whether it affected a row.
 */
package com.alsato.boost.applock.business.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the locked_app table.
 */
public class AppLockRecordDao extends BaseDao {

    public AppLockRecordDao(Context context) {
        super(AppLockDatabase.getInstance(context));
    }

    public List<AppLockRecord> getRecords() {
        List<AppLockRecord> records = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading a row throws. Column 0 is
        // package_name and column 1 is disguise_lock, as in the projection.
        try (Cursor cursor = dbHelper.getReadableDatabase().query("locked_app",
                new String[]{"package_name", "disguise_lock"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                records.add(new AppLockRecord(cursor.getString(0), cursor.getInt(1) != 0));
            }
        }
        return records;
    }

    public List<String> getLockedPackages() {
        List<String> packages = new ArrayList<>();
        for (AppLockRecord record : getRecords()) {
            packages.add(record.packageName);
        }
        return packages;
    }

    /**
     * @return true if the package was not locked before.
     */
    public boolean insert(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        // With CONFLICT_IGNORE, an already locked package makes the insert return -1, which gives
        // false, while a new row id is positive, which gives true. New rows take disguise_lock's
        // default of 0.
        return dbHelper.getWritableDatabase().insertWithOnConflict("locked_app", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) > 0;
    }

    public boolean delete(String packageName) {
        // False when no row matched, as for a package that was never locked.
        return dbHelper.getWritableDatabase().delete("locked_app", "package_name = ?", new String[]{packageName}) > 0;
    }

    public boolean setDisguiseLock(String packageName, boolean disguiseLock) {
        ContentValues values = new ContentValues();
        values.put("disguise_lock", disguiseLock ? 1 : 0);
        // Only changes a package that is already locked. For an unknown one no row is updated, so
        // it returns false and adds nothing.
        return dbHelper.getWritableDatabase().update("locked_app", values, "package_name = ?", new String[]{packageName}) > 0;
    }
}
