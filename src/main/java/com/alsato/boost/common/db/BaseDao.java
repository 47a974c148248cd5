package com.alsato.boost.common.db;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the data access objects: each reads and writes its tables through one open helper.
 */
public class BaseDao {
    public final SQLiteOpenHelper dbHelper;

    public BaseDao(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
