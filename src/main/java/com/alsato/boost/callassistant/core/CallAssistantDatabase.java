package com.alsato.boost.callassistant.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Call assistant's database: contact_list holds the block list (list_type 1) and the allow list
 * (list_type 2), one row per number; block_history holds one row per rejected call.
 */
public class CallAssistantDatabase extends SQLiteOpenHelper {
    private static CallAssistantDatabase instance;

    private CallAssistantDatabase(Context context) {
        super(context, "call_assistant.db", null, 1);
    }

    public static synchronized CallAssistantDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CallAssistantDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contact_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "phone_number TEXT NOT NULL UNIQUE, name TEXT, avatar_uri TEXT, list_type INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE block_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "phone_number TEXT NOT NULL, name TEXT, block_time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
